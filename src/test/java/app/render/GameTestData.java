package app.render;

import app.render.codec.Message;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A small logged-in game: the map and interface archives it plays on, written with the cache's
 * own layouts, and the server end of the game connection.
 */
public final class GameTestData {
	private GameTestData() {
	}

	/** The centre chunk of a region change that puts map region 50_50 at scene tile (40, 40). */
	static final int CENTRE_CHUNK = 401;

	/**
	 * The map archive: region 50_50's terrain (ObjectSpawnTest.region) and one loc, the stand-in's
	 * loc 0 (its map element's sprite is cyan), a ground decoration at (36, 32).
	 */
	static DownloadChunk maps() {
		return GfxTestData.store(new String[] {"m50_50", "l50_50"}, new String[][] {{""}, {""}},
				new byte[][] {ObjectSpawnTest.region()}, new byte[][] {{1, (byte) 0x89, 0x21, 22 << 2, 0, 0}});
	}

	/** The config archive: var 7's definition (group 16), a setting of type 6 (optionValue). */
	static DownloadChunk config() {
		return LocLoaderTest.archive(LocLoaderTest.group(16, 7, new byte[] {5, 0, 6, 0}));
	}

	/**
	 * The interface archive: group 0 is a root layer over the canvas holding a red box at (10, 10)
	 * and an empty 40x40 layer at (50, 10), component 2, for a sub-interface; group 1 is a green
	 * box that fills its parent.
	 */
	static DownloadChunk interfaces() {
		int none = InterfaceLoaderTest.NONE;
		return InterfaceLoaderTest.archive(
				new byte[][] {
					InterfaceLoaderTest.component(0, none, 0, 0, 0, 0, 1, 0),
					InterfaceLoaderTest.component(3, 0, 10, 10, 20, 20, 0, 0xFF0000),
					InterfaceLoaderTest.component(0, 0, 50, 10, 40, 40, 0, 0)},
				new byte[][] {InterfaceLoaderTest.component(3, none, 0, 0, 0, 0, 1, 0x00FF00)});
	}

	/**
	 * What the app plays on once logged in, which the stand-in's cache lacks: the map archive, its
	 * grey underlay, and for group 0 of the interfaces a root layer over the canvas holding the
	 * scene (content type 1337) at (0, 0) 540x500, a red box at (600, 300) 40x40 and an older-layout
	 * layer at (700, 100) 50x100 whose content is 400 high, its scroll bar at x 750; group 1 holds
	 * the root layer and the scene again, and the world map (content type 1400) at (550, 20) 40x20.
	 */
	public static void playable() {
		MapZone.store = maps();
		ObjectSpawnTest.greyUnderlay();
		byte[] scene = InterfaceLoaderTest.component(3, 0, 0, 0, 540, 500, 0, 0);
		scene[2] = (byte) (1337 >> 8);
		scene[3] = (byte) 1337;
		byte[] map = InterfaceLoaderTest.component(0, 0, 550, 20, 40, 20, 0, 0);
		map[2] = (byte) (1400 >> 8);
		map[3] = (byte) 1400;
		InterfaceLoader loader = World.interfaceLoader;
		World.interfaceLoader = new InterfaceLoader(InterfaceLoaderTest.archive(new byte[][] {
				InterfaceLoaderTest.component(0, InterfaceLoaderTest.NONE, 0, 0, 0, 0, 1, 0),
				scene,
				InterfaceLoaderTest.component(3, 0, 600, 300, 40, 40, 0, 0xFF0000),
				new byte[] {0, 0, 0, 0, 2, (byte) 188, 0, 100, 0, 50, 0, 100, 0, 0, 0, -1, -1, 0, 0, 1, (byte) 144, 0}},
				new byte[][] {InterfaceLoaderTest.component(0, InterfaceLoaderTest.NONE, 0, 0, 0, 0, 1, 0), scene, map}),
				loader.modelArchive, loader.spriteArchive, loader.textureArchive, loader.fontArchive);
	}

	/** The world map tests' areas (MapRegion2Test.worldMap), their index and groups come. */
	public static DownloadChunk worldMap() {
		DownloadChunk areas = MapRegion2Test.worldMap();
		areas.state = 1;
		areas.blockLoaded = new boolean[] {true, true, true};
		return areas;
	}

	/** A client shell that runs nothing, for the code that reaches it through GlyphRun.sharedSlot. */
	static GameShell shell() {
		return new GameShell() {
			@Override
			public void onInit() {
			}

			@Override
			public void tickGame() {
			}

			@Override
			public void onShutdown() {
			}
		};
	}

	/** The server end of a game connection that processLogin has keyed. */
	static final class Server {
		final int[] seeds = {11, 22, 33, 44};
		final ServerSocket listener;
		final Socket remote;
		final Message cipher;

		/** Logs in (login stage 3) with the first packet the server sends. */
		Server(int opcode, byte[] body) throws IOException {
			listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			Socket socket = new Socket(listener.getInetAddress(), listener.getLocalPort());
			remote = listener.accept();
			int[] serverSeeds = new int[4];
			for (int i = 0; i < 4; i++) {
				serverSeeds[i] = seeds[i] + 50;
			}
			cipher = new Message(serverSeeds);
			CacheFileNames.activeProtocol = SocketConnection.openStreams(socket);
			GameClient.loginSeeds = seeds;
			GameClient.loginStage = 3;
			GameClient.gameState = 20;
			send(opcode, body);
		}

		/**
		 * Sends one packet (its size from GameClient.serverPackets) and lets the client handle what
		 * has come: processLogin for the first packet, processPackets after.
		 */
		void send(int opcode, byte[] body) throws IOException {
			int length = write(remote, cipher, opcode, body);
			Protocol connection = GameClient.loginStage == 3 ? CacheFileNames.activeProtocol : GameClient.controller.connection;
			long end = System.currentTimeMillis() + 10000;
			while (connection.input.available() < length && System.currentTimeMillis() < end) {
				Thread.yield();
			}
			if (GameClient.loginStage == 3) {
				GameClient.processLogin();
			} else {
				GameClient.processPackets();
			}
		}

		void close() throws IOException {
			if (GameClient.controller.connection != null) {
				GameClient.controller.connection.close();
				GameClient.controller.connection = null;
			}
			remote.close();
			listener.close();
		}
	}

	/**
	 * Writes one server packet: the opcode offset by the cipher, a length byte for size -1 or a
	 * short for -2 (GameClient.serverPackets), the body. Returns the bytes written.
	 */
	static int write(Socket remote, Message cipher, int opcode, byte[] body) throws IOException {
		int size = GameClient.serverPackets[opcode].value;
		PacketBuffer out = new PacketBuffer(new byte[body.length + 3]);
		out.writeByte(opcode + cipher.getSymbol());
		if (size == -1) {
			out.writeByte(body.length);
		} else if (size == -2) {
			out.writeShortOrderA(body.length);
		}
		out.writeBytes(body.length, body);
		OutputStream stream = remote.getOutputStream();
		stream.write(out.buffer, 0, out.position);
		stream.flush();
		return out.position;
	}

	/**
	 * The server end of the logins the app's own loop makes, on the port it points the client at
	 * (DataType.gamePort): for each it reads the login block, accepts (2), keys its cipher with the
	 * client's seeds + 50, places the local player at absolute tile (3232, 3232) (opcode 10) and
	 * changes region to CENTRE_CHUNK (13), which puts it on scene tile (72, 72). It notes the game
	 * state each login came in (loginStates, logins so far).
	 */
	public static final class Session {
		final ServerSocket listener;
		volatile Socket remote;
		volatile Message cipher;
		public final int[] loginStates = new int[8];
		public volatile int logins;

		public Session() throws IOException {
			listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			DataType.gamePort = listener.getLocalPort();
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Socket socket = listener.accept();
						DataInputStream in = new DataInputStream(socket.getInputStream());
						in.readUnsignedByte();
						in.readFully(new byte[in.readUnsignedShort()]);
						loginStates[logins] = GameClient.gameState;
						socket.getOutputStream().write(2);
						int[] seeds = new int[4];
						for (int i = 0; i < 4; i++) {
							seeds[i] = GameClient.loginSeeds[i] + 50;
						}
						cipher = new Message(seeds);
						remote = socket;
						RegionLoaderTest.Bits player = RegionLoaderTest.localPlayer(3232, 3232);
						send(10, java.util.Arrays.copyOf(player.bytes, player.length()));
						send(13, regionChange());
						logins++;
					}
				} catch (IOException closed) {
					// the listener is closed: no more logins
				}
			}, "test server end");
			accept.setDaemon(true);
			accept.start();
		}

		/** Sends one packet once the login has been answered. */
		public void send(int opcode, byte[] body) throws IOException {
			write(remote, cipher, opcode, body);
		}

		/** Ends the game connection from this end, as a lost connection does. */
		public void drop() throws IOException {
			remote.close();
		}

		public void close() throws IOException {
			listener.close();
			if (remote != null) {
				remote.close();
			}
		}
	}

	/** A player update (opcode 0) whose block gives the local player ActorTest's appearance. */
	public static byte[] appearance() {
		PacketBuffer appearance = ActorTest.appearance();
		RegionLoaderTest.Bits block = new RegionLoaderTest.Bits().put(1, 1).put(1, 1).put(2, 0).align();
		RegionLoaderTest.skip(block, 2045).align();
		block.put(8, 0x02).put(8, appearance.position + 128);
		for (int i = appearance.position - 1; i >= 0; i--) {
			block.put(8, appearance.buffer[i]);
		}
		return java.util.Arrays.copyOf(block.bytes, block.length());
	}

	/** An NPC update (opcode 2) that adds NPC 7 beside the local player with an empty update block. */
	public static byte[] npcWithUpdateBlock() {
		RegionLoaderTest.Bits add = new RegionLoaderTest.Bits().put(8, 0).put(16, 7).put(1, 1).put(3, 1)
				.put(5, 2).put(1, 0).put(1, 1).put(5, 32 - 3).put(14, 3).align().put(8, 0);
		return java.util.Arrays.copyOf(add.bytes, add.length());
	}

	/** The region-change body: the centre chunk, then zero keys for the four regions around it. */
	static byte[] regionChange() {
		PacketBuffer body = new PacketBuffer(new byte[4 + 4 * 16]);
		body.writeShortOrderA(CENTRE_CHUNK);
		body.writeShortOrderA(CENTRE_CHUNK);
		return body.buffer;
	}
}
