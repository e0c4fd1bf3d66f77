package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerMessageTest {

	private GameTestData.Server server;

	@Before
	public void setUp() {
		GameFlags.enabled = false;
		TextDrawerTest.freshConnection();
		GameClient.packetStage = 0;
	}

	@After
	public void tearDown() throws IOException {
		server.close();
		GameClient.gameState = 0;
		GlyphRun.sharedSlot = null;
	}

	@Test
	public void regionChangeLoadsTheTestMapIntoTheScene() throws IOException {
		MapZone.store = GameTestData.maps();
		// its loc has no definition here, so nothing of it is placed
		ObjectDefinition.modelArchive = InterfaceLoaderTest.archive();
		SceneRenderer scene = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
		MinimapDrawer.minimapSprite = scene;
		GlyphRun.sharedSlot = GameTestData.shell();
		ScriptOps4.frameTimer = WidgetRenderer.createClock();
		ObjectSpawnTest.greyUnderlay();
		RasterTables.buildHuePalette(1.0);
		server = new GameTestData.Server(13, GameTestData.regionChange());

		assertEquals(25, GameClient.gameState);
		assertEquals(4, RegionKey.tileData.length);
		// what the tick does in state 25
		LoadPhase.loadRegions();
		assertEquals(30, GameClient.gameState);
		assertNotNull(RegionKey.tileData[3]);
		assertEquals(-1, MapFileIndex.slots[0]);
		assertEquals(0, scene.tiles[0][50][50].animation.underlay[0] >> 7);
		assertNull(scene.tiles[0][30][50].animation);
		PolynomialSolver.cache.clear();
		ObjectDefinition.locCache.clear();
	}

	// The root interface drawn as GameShell.renderFrame draws it in state 30.
	static int[] drawRoot() {
		Canvas.pixels = new int[100 * 60];
		Canvas.width = 100;
		Canvas.height = 60;
		GameClient.widgetCount = 0;
		GameClient.forceRedraw = true;
		CacheFiles.drawInterface(GameClient.rootInterface, 0, 0, 100, 60, 0, 0, -1);
		return Canvas.pixels;
	}

	@Test
	public void interfaceMessagesOpenTheRootAndASubInterfaceAndCloseIt() throws IOException {
		World.interfaceLoader = new InterfaceLoader(GameTestData.interfaces(), null, null, null, null);
		Attribute.canvasWidth = 100;
		Protocol.canvasHeight = 60;
		GameClient.frameTime = 7;
		server = new GameTestData.Server(18, new byte[] {0, 0});
		assertEquals(0, GameClient.rootInterface);
		assertEquals(0xFF0000, drawRoot()[15 * 100 + 15]);

		PacketBuffer open = new PacketBuffer(new byte[7]);
		open.writeIntBigEndian(2);
		open.writeShortOrderA(1);
		open.writeByte(0);
		server.send(47, open.buffer);
		assertEquals(0x00FF00, drawRoot()[20 * 100 + 60]);

		server.send(34, new byte[] {0, 0, 0, 2});
		assertNull(GameClient.openSubInterfaces.get(2));
		assertFalse(InterfaceLoader.loaded[1]);
		assertEquals(0, drawRoot()[20 * 100 + 60]);
		GameClient.rootInterface = -1;
	}

	@Test
	public void varMessageSetsTheVarAndItsClientSetting() throws IOException {
		WorldSelectState.sprite = GameTestData.config();
		WorldSelectState.cache.clear();
		server = new GameTestData.Server(3, new byte[] {0, 7, 0, 0, 1, 2});
		assertEquals(258, BitMasks.buf2[7]);
		assertEquals(258, GameClient.optionValue);
	}

	@Test
	public void varStateChangeAppliesItsRecordsToTheFullState() throws IOException {
		server = new GameTestData.Server(24, LocLoaderTest.bytes(ConfigDefinition2Test.settings()));
		assertFalse(ColorPalette2.loginState.enabledFlags[0]);

		// the name (type 1), then entry 0's flag (type 6)
		PacketBuffer change = new PacketBuffer(new byte[32]);
		change.writeByte(1);
		change.writeByte(0);
		change.writeCString("Renamed");
		change.writeIntBigEndian(0);
		change.writeByte(6);
		change.writeShortOrderA(0);
		change.writeByte(1);
		change.writeByte(0);
		server.send(63, LocLoaderTest.bytes(change));
		assertEquals("Renamed", ColorPalette2.loginState.name);
		assertTrue(ColorPalette2.loginState.enabledFlags[0]);
	}

	@Test
	public void varRecordChangeRendersItsRecordsIntoTheVarRecords() throws IOException {
		server = new GameTestData.Server(26, LocLoaderTest.bytes(ConfigDefinitionTest.channel()));

		// the label and codes (type 1), then a new entry (type 2)
		PacketBuffer change = new PacketBuffer(new byte[64]);
		change.writeByte(1);
		change.writeCString("Renamed");
		change.writeByte(0);
		change.writeByte(3);
		change.writeByte(4);
		change.writeByte(2);
		change.writeByte(255);
		change.writeCString("Carol");
		change.writeShortOrderA(303);
		change.writeByte(2);
		change.writeLong(0L);
		change.writeByte(0);
		server.send(65, LocLoaderTest.bytes(change));
		assertEquals("Renamed", DataArchive.archive.label);
		assertEquals(3, DataArchive.archive.typeCode);
		assertEquals(3, DataArchive.archive.entries.size());
		assertEquals(303, ((EntryRecord) DataArchive.archive.entries.get(2)).index);
	}

	@Test
	public void playerOptionMessageOffersItsOptionOnOtherPlayers() throws IOException {
		PacketBuffer option = new PacketBuffer(new byte[16]);
		option.writeByte(1);
		option.writeByte(0);
		option.writeCString("Follow");
		server = new GameTestData.Server(60, LocLoaderTest.bytes(option));
		SessionData.viewState = new Actor();
		GameClient.menuOptionCount = 0;
		// another player's entries, as the scene's menu pass adds them
		ScriptOps4.drawTooltip(new Actor(), 5, 0, 0);
		assertEquals("Follow", GameClient.menuActions[0]);
		assertEquals(45, GameClient.menuOpcodes[0]);
		GameClient.playerOptions[1] = null;
	}

	@Test
	public void chatAndGameMessagesReachTheChatList() throws IOException {
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 8);
		CacheFileNames.decoder = new Huffman(lengths);
		BitReader chat = new BitReader(32);
		chat.writeCString("bob");
		chat.writeByte(2);
		ResourceCache.writeString(chat, "Hi there");
		server = new GameTestData.Server(17, LocLoaderTest.bytes(chat));
		Widget line = ((FrameSet) ShadeMath.lookup.get(2)).frames[0];
		assertEquals("Bob", line.text);
		assertEquals("Hi there", line.hint);

		PacketBuffer message = new PacketBuffer(new byte[8]);
		message.writeCString("Welcome");
		server.send(35, message.buffer);
		assertEquals("Welcome", ((FrameSet) ShadeMath.lookup.get(30)).frames[0].hint);
	}

	@Test
	public void logoutClearsTheSessionAndBringsTheLoginScreenBack() throws IOException {
		TileView.preferences = new UserPreferences();
		Widget.cache = new SampleRecorder();
		World.interfaceLoader = new InterfaceLoader(GameTestData.interfaces(), null, null, null, null);
		server = new GameTestData.Server(18, new byte[] {0, 0});
		assertTrue(GameClient.loggedIn);
		BitMasks.buf2[7] = 3;
		WorldSelectState.sprite = GameTestData.config();
		WorldSelectState.count = 8;
		// the title screen's assets are loaded once the client has shown it
		GameFlags.enabled = true;
		server.send(32, new byte[0]);
		assertEquals(10, GameClient.gameState);
		assertFalse(GameClient.loggedIn);
		assertEquals(-1, GameClient.rootInterface);
		assertEquals(0, BitMasks.buf2[7]);
		assertNull(GameClient.controller.connection);
	}
}
