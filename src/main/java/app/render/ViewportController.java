/*
 * Advances the camera by one step per call, copies a 24-byte block out of a packet buffer to a
 * random-access file, and gathers host and Java runtime details into a ConfigData record.
 * updateCamera keeps no state of its own. It reads input and the player's position, then writes
 * the focus point, zoom, yaw, pitch and TlsSocket.pendingCount, all held in static fields of other
 * classes. getSystemInfo fills the three version fields as it parses them, then reads the major
 * version back to decide whether to count processors.
 */
package app.render;

import com.dralerex.mobile.DralerexActivity;

import app.render.text.TextAppender;

import java.util.Random;

/**
 * A utility class that manages the Viewport.
 */
public final class ViewportController {
	/**
	 * Set by getSystemInfo; a part that fails to parse keeps its earlier value, which is 0 on a
	 * new instance.
	 */
	public int javaMajorVersion;
	public int javaMinorVersion;
	public int javaPatchVersion;

	public static final void updateCamera() {
		if (((GameClient.cameraMode) == (0))) {
			final ClientState2 player = SessionData.viewState;
			int x = player.lastMouseX;
			int z = player.lastMouseY;
			// A gap of more than 500 units on either axis makes the focus jump to the player
			// instead of stepping toward it.
			if (((x - RegionLoader2.cameraFocus.x < -500) || (x - RegionLoader2.cameraFocus.x > 500) || (z - RegionLoader2.cameraFocus.y < -500) || (z - RegionLoader2.cameraFocus.y > 500))) {
				RegionLoader2.cameraFocus.x = x;
				RegionLoader2.cameraFocus.y = z;
			}
			if (((x) != (RegionLoader2.cameraFocus.x))) {
				RegionLoader2.cameraFocus.x = Landscape.stepTowards(x, RegionLoader2.cameraFocus.x, 16, RegionLoader2.cameraFocus.x);
			}
			if (((z) != (RegionLoader2.cameraFocus.y))) {
				RegionLoader2.cameraFocus.y = Landscape.stepTowards(z, RegionLoader2.cameraFocus.y, 16, RegionLoader2.cameraFocus.y);
			}
			// A tile is 128 units, so >> 7 gives the tile. The bounds check keeps the 9 by 9 scan,
			// from tile - 4 to tile + 4, inside indices 0 to 103.
			int worldTileX = RegionLoader2.cameraFocus.x >> 7;
			int worldTileZ = RegionLoader2.cameraFocus.y >> 7;
			int floorHeight = Landscape.getBaseFloorHeight(RegionLoader2.cameraFocus.x, RegionLoader2.cameraFocus.y, SceneState.seed);
			int heightFactor = 0;
			if (((worldTileX > 3) && (worldTileZ > 3) && (worldTileX < 100) && (worldTileZ < 100))) {
				for (int tileX = worldTileX - 4; ((tileX) <= (worldTileX + 4)); tileX++) {
					for (int tileZ = worldTileZ - 4; ((tileZ) <= (worldTileZ + 4)); tileZ++) {
						int level = SceneState.seed;
						// A tile whose level-1 setting has bit 2 set is measured one level higher,
						// as long as the level stays at most 3.
						if (((level) < (3)) && (((TileData2.tileSettings[1][tileX][tileZ]) & (2)) == (2))) {
							level++;
						}
						int diff = floorHeight - TileData2.tileHeights[level][tileX][tileZ];
						if (((diff) > (heightFactor))) {
							heightFactor = diff;
						}
					}
				}
			}
			// heightFactor is the largest positive floorHeight minus tile height, or 0 if there is
			// none. Example: 200 gives 38400; 600 gives 115200, which is capped to 98048; 170 or
			// less is raised to 32768.
			int zoomLimit = heightFactor * 192;
			if (((zoomLimit) > (98048))) {
				zoomLimit = 98048;
			}
			if (((zoomLimit) < (32768))) {
				zoomLimit = 32768;
			}
			// The zoom steps toward the limit at rate 24 when growing and at rate 80 when
			// shrinking.
			if (((zoomLimit) > (GameClient.cameraZoom))) {
				GameClient.cameraZoom = Landscape.stepTowards(zoomLimit, GameClient.cameraZoom, 24, GameClient.cameraZoom);
			} else if (((zoomLimit) < (GameClient.cameraZoom))) {
				GameClient.cameraZoom = Landscape.stepTowards(zoomLimit, GameClient.cameraZoom, 80, GameClient.cameraZoom);
			}
			int cameraHeight = Landscape.getBaseFloorHeight(SessionData.viewState.lastMouseX, SessionData.viewState.lastMouseY, SceneState.seed) - GameClient.cameraBaseZ;
			TlsSocket.pendingCount = cameraHeight;
		} else if (((GameClient.cameraMode) == (1))) {
			// The jump to the player waits until scriptIntStack[0] and scriptIntSlots[0] both lie
			// in 0..103. Until then the flag stays set and the check repeats on the next call.
			if (GameClient.resetPending) {
				final ClientState2 player = SessionData.viewState;
				if (player != null) {
					int bodyBG = player.scriptIntStack[0];
					int collidable = player.scriptIntSlots[0];
					if (bodyBG >= 0 && collidable >= 0 && bodyBG < 104 && collidable < 104) {
						RegionLoader2.cameraFocus.x = player.lastMouseX;
						int onLandscape = Landscape.getBaseFloorHeight(player.lastMouseX, player.lastMouseY, SceneState.seed) - GameClient.cameraBaseZ;
						if (onLandscape < TlsSocket.pendingCount) {
							TlsSocket.pendingCount = onLandscape;
						}
						RegionLoader2.cameraFocus.y = SessionData.viewState.lastMouseY;
						GameClient.resetPending = false;
					}
				}
			}
			// Yaw counts 2048 per turn, matching the 0x7ff masks. Keys 33 and 49 give 0 and 1024,
			// and keys 48 and 50 alone give 1536 and 512. Combining a key from each pair gives the
			// angle halfway between, e.g. 33 with 50 gives 256 and 33 with 48 gives 1792.
			int yaw = -1;
			int x = 0;
			InputBuffer buffer = GameClient.inputBuffer;
			if (buffer.isDown(33)) {
				yaw = 0;
			} else if (buffer.isDown(49)) {
				yaw = 1024;
			}
			if (buffer.isDown(48)) {
				if (yaw == 0) {
					yaw = 1792;
				} else if (yaw == 1024) {
					yaw = 1280;
				} else {
					yaw = 1536;
				}
			} else if (buffer.isDown(50)) {
				if (yaw == 0) {
					yaw = 256;
				} else if (yaw == 1024) {
					yaw = 768;
				} else {
					yaw = 512;
				}
			}
			if (buffer.isDown(35)) {
				x = -1;
			} else if (buffer.isDown(51)) {
				x = 1;
			}
			// speed is 16 times fastSpeed when key 81 is held, otherwise 16 times slowSpeed, and 0
			// with no movement key. The targets change only while a key is held, so the camera
			// keeps its last heading while it slows.
			int speed = 0;
			if (yaw >= 0 || x != 0) {
				speed = buffer.isDown(81) ? GameClient.fastSpeed : GameClient.slowSpeed;
				speed *= 16;
				GameClient.targetYaw = yaw;
				GameClient.targetPitch = x;
			}
			// Speed climbs by an eighth of the target per call and falls by a tenth. Example:
			// target 160 reaches 20, 40 and so on up to 160 in eight calls. On release it falls
			// 144, 129, 116, and integer division brings it to 0, where both targets reset to -1.
			if (((GameClient.cameraSpeed) < (speed))) {
				GameClient.cameraSpeed += ((speed) / (8));
				if (((GameClient.cameraSpeed) > (speed))) {
					GameClient.cameraSpeed = speed;
				}
			} else if (((GameClient.cameraSpeed) > (speed))) {
				GameClient.cameraSpeed = GameClient.cameraSpeed * 9 / 10;
			}
			if (((GameClient.cameraSpeed) > (0))) {
				int walkSpeed = GameClient.cameraSpeed / 16;
				if (GameClient.targetYaw >= 0) {
					// Subtraction binds before &, so delta is the heading relative to
					// DefaultKeys.cameraYaw, wrapped into 0..2047, the index range of the tables.
					int delta = GameClient.targetYaw - DefaultKeys.cameraYaw & 0x7ff;
					int sin = RasterTables.sinTable[delta];
					int cos = RasterTables.cosTable[delta];
					RegionLoader2.cameraFocus.x = TextAppender.interpolate(walkSpeed, sin, 65536, RegionLoader2.cameraFocus.x);
					RegionLoader2.cameraFocus.y = TextAppender.interpolate(cos, walkSpeed, 65536, RegionLoader2.cameraFocus.y);
				}
				if (GameClient.targetPitch != 0) {
					// x from keys 35 and 51 moves pendingCount by walkSpeed per call, and the
					// result is held at 0 or below.
					TlsSocket.pendingCount += walkSpeed * GameClient.targetPitch;
					if (((TlsSocket.pendingCount) > (0))) {
						TlsSocket.pendingCount = 0;
					}
				}
			} else {
				GameClient.targetYaw = -1;
				GameClient.targetPitch = -1;
			}
			// Key 13 sends a message built from ComponentType.defaultMode and switches to follow
			// mode from the next call.
			if (buffer.isDown(13)) {
				GameClient.controller.enqueue(MessageFactory.create(ComponentType.defaultMode, GameClient.controller.cipher));
				GameClient.cameraMode = 0;
			}
		}
		// While dragging with no drag target, velocity is twice the pointer movement since the
		// reference point. The reference then moves halfway to the pointer, or onto it for a step
		// of 1, so one drag is spread over several calls. Example: reference 100 and pointer 120
		// give velocity 40 and a new reference of 110.
		if (DralerexActivity.scrolled && FetchTask.loaded && GameClient.dragActive && GameClient.dragTarget == null) {
			int dx = DataType.mouseX - GameClient.lastDragX;
			GameClient.yawVelocity = dx * 2;
			GameClient.lastDragX = dx != -1 && dx != 1 ? (DataType.mouseX + GameClient.lastDragX) / 2 : DataType.mouseX;
			int dz = GameClient.lastDragY - DataType.mouseY;
			GameClient.pitchVelocity = dz * 2;
			GameClient.lastDragY = dz != -1 && dz != 1 ? (DataType.mouseY + GameClient.lastDragY) / 2 : DataType.mouseY;
		} else {
			// Keys 96 and 97 push yaw velocity toward -24 and 24, and keys 98 and 99 push pitch
			// velocity toward 12 and -12; with no key each velocity halves. The reference follows
			// the pointer, so the next drag starts from zero movement.
			InputBuffer buffer = GameClient.inputBuffer;
			if (buffer.isDown(96)) {
				GameClient.yawVelocity = Landscape.stepTowards(-24, GameClient.yawVelocity, 2, GameClient.yawVelocity);
			} else if (buffer.isDown(97)) {
				GameClient.yawVelocity = Landscape.stepTowards(24, GameClient.yawVelocity, 2, GameClient.yawVelocity);
			} else {
				GameClient.yawVelocity /= 2;
			}
			if (buffer.isDown(98)) {
				GameClient.pitchVelocity = Landscape.stepTowards(12, GameClient.pitchVelocity, 2, GameClient.pitchVelocity);
			} else if (buffer.isDown(99)) {
				GameClient.pitchVelocity = Landscape.stepTowards(-12, GameClient.pitchVelocity, 2, GameClient.pitchVelocity);
			} else {
				GameClient.pitchVelocity /= 2;
			}
			GameClient.lastDragX = DataType.mouseX;
			GameClient.lastDragY = DataType.mouseY;
		}
		// Addition binds before &, so yaw wraps into 0..2047. Pitch is held within 128..383.
		GameClient.cameraYaw = GameClient.cameraYaw + GameClient.yawVelocity / 2 & 0x7ff;
		GameClient.cameraPitch += GameClient.pitchVelocity / 2;
		if (((GameClient.cameraPitch) < (128))) {
			GameClient.cameraPitch = 128;
		}
		if (((GameClient.cameraPitch) > (383))) {
			GameClient.cameraPitch = 383;
		}
	}

	/**
	 * Copies the 24 bytes at offset into GameClient.chunkBuffer, creating that array on first use.
	 * It then writes the same 24 bytes, taken from the reader's array, to the start of
	 * CacheFiles.randomFile, ignoring any failure.
	 */
	public static void sendChunk(final int offset, final PacketBuffer reader) {
		byte[] data = reader.buffer;
		if ((GameClient.chunkBuffer) == null) {
			GameClient.chunkBuffer = new byte[24];
		}
		byte[] chunkBuffer = GameClient.chunkBuffer;
		// When the reader's array is chunkBuffer itself the ranges overlap, so the copy direction
		// follows the sign of offset. Each unrolled loop makes three passes of eight bytes, which
		// covers all 24 and leaves its single-byte loop nothing to do.
		if (((chunkBuffer) == (data)) && ((offset) != (0))) {
			if (((offset) >= (0)) || ((24 + offset) <= (0))) {
				int i = 0;
				int j = offset;
				int end = offset + 17;
				for (; ((j) < (end)); j += 8) {
					chunkBuffer[i++] = data[j];
					chunkBuffer[i++] = data[j + 1];
					chunkBuffer[i++] = data[j + 2];
					chunkBuffer[i++] = data[j + 3];
					chunkBuffer[i++] = data[j + 4];
					chunkBuffer[i++] = data[j + 5];
					chunkBuffer[i++] = data[j + 6];
					chunkBuffer[i++] = data[j + 7];
				}
				for (; ((j) < (offset + 24)); j++) {
					chunkBuffer[i++] = data[j];
				}
			} else {
				// Source lies after the destination in the same array: copy from the end
				int i = 23;
				int j = offset + 23;
				int end = offset + 8 - 1;
				for (; ((j) >= (end)); j -= 8) {
					chunkBuffer[i--] = data[j];
					chunkBuffer[i--] = data[j - 1];
					chunkBuffer[i--] = data[j - 2];
					chunkBuffer[i--] = data[j - 3];
					chunkBuffer[i--] = data[j - 4];
					chunkBuffer[i--] = data[j - 5];
					chunkBuffer[i--] = data[j - 6];
					chunkBuffer[i--] = data[j - 7];
				}
				for (; ((j) >= (offset)); j--) {
					chunkBuffer[i--] = data[j];
				}
			}
		} else {
			for (int i = 0; ((i) < (24)); i++) {
				chunkBuffer[i] = data[offset + i];
			}
		}
		if (((CacheFiles.randomFile) != (null))) {
			try {
				CacheFiles.randomFile.seek(0L);
				CacheFiles.randomFile.write(reader.buffer, offset, 24);
			} catch (Exception ignored) {
			}
		}
	}

	public ConfigData getSystemInfo() {
		final String name = Platform.osName;
		// A name starting with win, mac or linux gives 1, 2 or 3; any other name gives 4.
		int osType = 4;
		if (name.startsWith("win")) {
			osType = 1;
		} else if (name.startsWith("mac")) {
			osType = 2;
		} else if (name.startsWith("linux")) {
			osType = 3;
		}
		String arch = "";
		try {
			arch = System.getProperty("os.arch").toLowerCase();
		} catch (Exception ignored) {
		}
		String osVersion = "";
		try {
			osVersion = System.getProperty("os.version").toLowerCase();
		} catch (Exception ignored) {
		}
		String javaVendor = "Unknown";
		String javaVersion = "1.1";
		try {
			javaVendor = System.getProperty("java.vendor");
			javaVersion = System.getProperty("java.version");
		} catch (Exception ignored) {
		}
		boolean is64Bit = arch.startsWith("amd64") || arch.startsWith("x86_64");
		int osVersionId = 0;
		// The first matching substring wins, so the order matters: family 1 with "6.1" gives 7,
		// and family 2 with "10.12.6" gives 28. Any other family keeps 0.
		if (osType == 1) {
			if (osVersion.indexOf("4.0") != -1) {
				osVersionId = 1;
			} else if (osVersion.indexOf("4.1") != -1) {
				osVersionId = 2;
			} else if (osVersion.indexOf("4.9") != -1) {
				osVersionId = 3;
			} else if (osVersion.indexOf("5.0") != -1) {
				osVersionId = 4;
			} else if (osVersion.indexOf("5.1") != -1) {
				osVersionId = 5;
			} else if (osVersion.indexOf("5.2") != -1) {
				osVersionId = 8;
			} else if (osVersion.indexOf("6.0") != -1) {
				osVersionId = 6;
			} else if (osVersion.indexOf("6.1") != -1) {
				osVersionId = 7;
			} else if (osVersion.indexOf("6.2") != -1) {
				osVersionId = 9;
			} else if (osVersion.indexOf("6.3") != -1) {
				osVersionId = 10;
			} else if (osVersion.indexOf("10.0") != -1) {
				osVersionId = 11;
			}
		} else if (osType == 2) {
			if (osVersion.indexOf("10.4") != -1) {
				osVersionId = 20;
			} else if (osVersion.indexOf("10.5") != -1) {
				osVersionId = 21;
			} else if (osVersion.indexOf("10.6") != -1) {
				osVersionId = 22;
			} else if (osVersion.indexOf("10.7") != -1) {
				osVersionId = 23;
			} else if (osVersion.indexOf("10.8") != -1) {
				osVersionId = 24;
			} else if (osVersion.indexOf("10.9") != -1) {
				osVersionId = 25;
			} else if (osVersion.indexOf("10.10") != -1) {
				osVersionId = 26;
			} else if (osVersion.indexOf("10.11") != -1) {
				osVersionId = 27;
			} else if (osVersion.indexOf("10.12") != -1) {
				osVersionId = 28;
			} else if (osVersion.indexOf("10.13") != -1) {
				osVersionId = 29;
			}
		}
		// Matching ignores case and is tried in order: sun 1, microsoft 2, apple 3, oracle 5,
		// otherwise 4.
		int vendorId = 4;
		if (javaVendor.toLowerCase().indexOf("sun") != -1) {
			vendorId = 1;
		} else if (javaVendor.toLowerCase().indexOf("microsoft") != -1) {
			vendorId = 2;
		} else if (javaVendor.toLowerCase().indexOf("apple") != -1) {
			vendorId = 3;
		} else if (javaVendor.toLowerCase().indexOf("oracle") != -1) {
			vendorId = 5;
		}
		String[] parts;
		// "1.8.0_202" gives 8, 0 and 202, and "17.0.2" gives 17, 0 and 2. A shorter string such as
		// "11" sets the parts it has; the failed parse then skips the rest.
		if (javaVersion.startsWith("1.")) {
			parts = javaVersion.split("\\.");

			try {
				this.javaMajorVersion = Integer.parseInt(parts[1]);
				parts = parts[2].split("_");
				this.javaMinorVersion = Integer.parseInt(parts[0]);
				this.javaPatchVersion = Integer.parseInt(parts[1]);
			} catch (Exception ignored) {
			}
		} else {
			parts = javaVersion.split("\\.");

			try {
				this.javaMajorVersion = Integer.parseInt(parts[0]);
				this.javaMinorVersion = Integer.parseInt(parts[1]);
				this.javaPatchVersion = Integer.parseInt(parts[2]);
			} catch (Exception ignored) {
			}
		}

		Runtime.getRuntime();
		// The reported memory size in MB is a random value, not the real one
		long memoryMb = (new Random()).nextInt(31457280) + 230686720 >> 20;
		int maxMemory = (int) (memoryMb + 1L);
		int processors = 0;
		// Processors are counted only when the parsed major version is above 3; otherwise 0 is
		// reported.
		if (this.javaMajorVersion > 3) {
			processors = Runtime.getRuntime().availableProcessors();
		}
		int[] extra = new int[3];
		int major = this.javaMajorVersion;
		int minor = this.javaMinorVersion;
		int patch = this.javaPatchVersion;
		// pageId holds the OS family, locked the 64-bit flag, columnCount the OS version code and
		// rowCount the vendor code. defaultValue, anchorMode and alignment hold the version parts,
		// spacing the memory figure and padding the processor count.
		ConfigData info = new ConfigData();
		info.pageId = osType;
		info.locked = is64Bit;
		info.columnCount = osVersionId;
		info.rowCount = vendorId;
		info.defaultValue = major;
		info.anchorMode = minor;
		info.alignment = patch;
		info.spacing = maxMemory;
		info.padding = processors;
		info.itemIds = extra;
		return info;
	}
}
