package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import app.input.TouchPoint;

import org.junit.After;
import org.junit.Test;

public class InGameTickTest {

	private final GameClient client = new GameClient();

	@After
	public void leaveTheGame() {
		GameClient.gameState = 0;
		GameClient.updateDeadline = 0L;
		GameClient.npcCount = 0;
		EntityTables.entityCount = 0;
		Arrays.fill(GameClient.npcs, null);
		Arrays.fill(GameClient.actors, null);
		GlyphRun.sharedSlot = null;
		WorldMapSectionType.cache = null;
		PolynomialSolver.cache.clear();
		RasterTables.defaultContext.spriteBank = null;
		CacheFiles.viewportMouseActive = false;
		GameClient.menuOpen = false;
		Fonts.regular = null;
		MusicManager.mainHandler = null;
		GameClient.attackOption = null;
		TileView.preferences = null;
	}

	// The local player at (50, 60), then a region change to the scene at (0, 0) (what the
	// region-change message does) and the tick whose LoadPhase.loadRegions builds the test map
	// there: state 30.
	private void enterRegion() {
		GlyphRun.sharedSlot = client;
		GameClient.inputBuffer = new InputBuffer();
		GameClient.updateDeadline = Long.MAX_VALUE;
		WorldMapSectionType.cache = new ResourceLoader();
		ScriptOps4.frameTimer = WidgetRenderer.createClock();
		TextDrawerTest.freshConnection();
		RasterTables.buildHuePalette(1.0);
		ObjectSpawnTest.greyUnderlay();
		MinimapDrawer.minimapSprite = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
		MapZone.store = GfxTestData.store(new String[] {"m0_0"}, new String[][] {{""}}, new byte[][] {ObjectSpawnTest.region()});
		RegionKey.tileData = new byte[1][];
		MapEntry.region = new byte[1][];
		MapFileIndex.slots = new int[] {0};
		MapFileIndex.objectIds = new int[] {-1};
		TileData.scratchBuffer = new int[] {0};
		GameClient.npcCount = 0;
		RegionLoaderTest.setUpClient();
		RegionLoaderTest.enterLocalPlayer();
		GameClient.gameState = 30;
		GameClient.cameraMode = 0;
		RegionLoader2.cameraFocus.x = RegionLoader2.cameraFocus.y = 0;

		VarTypeRegistry.loadRegion(6, 6, false);
		assertEquals(25, GameClient.gameState);
		client.tickGame();
		assertEquals(30, GameClient.gameState);
	}

	@Test
	public void npcsWalkTheirPathTileByTileEachTick() {
		enterRegion();
		WidgetNode npc = OrientationTest.addGuard();
		client.tickGame();
		int start = npc.lastMouseX;
		assertEquals(52 * 128 + 128, start);
		RegionLoaderTest.feed(new RegionLoaderTest.Bits().put(8, 1).put(1, 1).put(2, 1).put(3, 4).put(1, 0), 2);

		client.tickGame();
		assertTrue(npc.lastMouseX > start && npc.lastMouseX < start + 128);
		for (int tick = 0; tick < 64 && npc.scriptStackTop > 0; tick++) {
			client.tickGame();
		}
		assertEquals(start + 128, npc.lastMouseX);
		assertEquals(0, npc.scriptStackTop);
	}

	@Test
	public void cameraFollowsTheLocalPlayerAsItWalks() {
		enterRegion();
		Actor local = (Actor) SessionData.viewState;
		assertEquals(50 * 128 + 64, RegionLoader2.cameraFocus.x);
		RegionLoaderTest.Bits step = new RegionLoaderTest.Bits().put(1, 1).put(1, 0).put(2, 1).put(3, 4).align();
		RegionLoaderTest.feed(RegionLoaderTest.skip(step, 2045).align(), 0);

		// the focus eases a sixteenth of the way each tick, so it trails the player
		for (int tick = 0; tick < 128; tick++) {
			client.tickGame();
		}
		assertEquals(51 * 128 + 64, local.lastMouseX);
		assertTrue(RegionLoader2.cameraFocus.x > 50 * 128 + 64 + 64);
		assertTrue(RegionLoader2.cameraFocus.x > local.lastMouseX - 16);
	}

	@Test
	public void longPressOnAnNpcInTheSceneOffersItsOptionsAndATapRunsOne() {
		enterRegion();
		// what the region load sent
		GameClient.controller.queue.clear();
		WidgetNode npc = OrientationTest.addGuard();
		// the guard's body: one triangle from the model archive
		npc.definition.models = new int[] {0};
		MusicManager.mainHandler = LocLoaderTest.archive(LocLoaderTest.group(0, 0, EntityDefTest.triangle(64)));
		TileView.preferences = new UserPreferences();
		RasterTables.defaultContext.spriteBank = SpriteBankTest.bank(1.0);
		Fonts.regular = new Font(new byte[257]);
		Attribute.canvasWidth = Canvas.width = 512;
		Protocol.canvasHeight = Canvas.height = 334;
		Canvas.pixels = new int[512 * 334];

		// the press moves the pointer onto the guard, the frames drawn while it is held pick it
		TouchPoint press = new TouchPoint(496, 256);
		DataType.setMouseDown(press, 2);
		DataType.setMouseClick(press);
		EntityModel.drawFrame(0, 0, 512, 334);
		client.tickGame();
		assertTrue(GameClient.menuOpen);
		assertEquals(4, GameClient.menuOptionCount);
		assertEquals(23, GameClient.menuOpcodes[1]);
		assertEquals("Talk-to", GameClient.menuActions[2]);
		assertEquals(10, GameClient.menuOpcodes[2]);
		assertEquals(7, GameClient.menuIdentifiers[2]);
		assertEquals(1003, GameClient.menuOpcodes[3]);

		// a tap on the Talk-to row sends the NPC option's packet, and the option's cross shows there
		TouchPoint tap = new TouchPoint(ArrayCache.menuX + 4, ArrayCache.lastVersion + 25 + 35);
		DataType.setMouseDown(tap, 1);
		DataType.setMouseClick(tap);
		client.tickGame();
		assertFalse(GameClient.menuOpen);
		assertEquals(ComponentType.ACTION_10, ((Envelope) GameClient.controller.queue.pollFirst()).handler);
		assertTrue(GameClient.crossVisible);
		assertEquals(2, GameClient.clickType);
		assertEquals(tap.x, GameClient.lastClickX);
	}

	// Under "depends on combat levels" an NPC's Attack is a left-click option unless it outranks
	// the level the local player's appearance gave.
	@Test
	public void npcAttackGoesRightClickOnlyWhenItOutranksThePlayer() {
		ObjectDefinition.smallCache.clear();
		ObjectDefinition.sharedCache = LocLoaderTest.archive(LocLoaderTest.group(9, 3, ModeTest.npc("Goblin", 1)));
		WidgetNode goblin = new WidgetNode();
		goblin.definition = Mode.loadDefinition(3);
		goblin.definition.actions[0] = "Attack";
		goblin.definition.combatLevel = 30;
		goblin.label = "";
		goblin.tickCount = 31;
		GameClient.attackOption = AttackOption.AttackOption_dependsOnCombatLevels;
		SessionData.viewState = new Actor();
		for (int level : new int[] {40, 20}) {
			PacketBuffer appearance = ActorTest.appearance();
			// the level byte, before the skill total, the name flag and the three description lines
			appearance.buffer[appearance.position - 13] = (byte) level;
			SessionData.viewState.decodeNpc(appearance);
			ItemSorter.resetOptions();
			ComponentType.addExamineMenuEntries(goblin, 3, 0, 0);
			assertEquals("Attack", GameClient.menuActions[2]);
			assertEquals(level == 40 ? 9 : 2009, GameClient.menuOpcodes[2]);
		}
	}

	// Spot animation 40 (sequence 5: three frames of 2 ticks) queued by its zone message at tile
	// (3, 5) after 3 ticks: each tick's frame steps it until its frames have run out.
	@Test
	public void spotAnimationsFromTheirZoneMessagePlayTheirFrames() {
		enterRegion();
		ObjectDef2.bigModelCache.clear();
		ObjectDef2.defaultStore = LocLoaderTest.archive(LocLoaderTest.group(13, 40, new byte[] {2, 0, 5, 0}));
		Model2 sequence = new Model2();
		sequence.modelId = -1;
		sequence.vertexX = new int[] {0, 1, 2};
		sequence.vertexZ = new int[] {2, 2, 2};
		Model2.smallCache.put(sequence, 5L);
		PacketBuffer zone = new PacketBuffer(6);
		zone.writeShortOrderA(3);
		zone.writeByteNegated(0);
		zone.writeShortOrderC(40);
		zone.writeByteNegated(0x35);
		GameClient.controller.outBuffer.buffer = zone.buffer;
		GameClient.controller.outBuffer.position = 0;
		GameClient.handlePacket(1);
		GlyphRun2 graphic = (GlyphRun2) GameClient.graphicsObjects.first();
		assertEquals(3 * 128 + 64, graphic.x);
		assertEquals(GameClient.cycle + 3, graphic.startCycle);

		RasterTables.bindTarget(new int[64 * 64], 64, 64, null);
		TileView.preferences = new UserPreferences();
		RasterTables.defaultContext.spriteBank = SpriteBankTest.bank(1.0);
		StringBuilder frames = new StringBuilder();
		for (int tick = 0; tick < 9; tick++) {
			client.tickGame();
			EntityModel.drawFrame(0, 0, 64, 64);
			// as renderFrame does once the frame has used the ticks
			GameClient.elapsedTicks = 0;
			frames.append(graphic.frameCycle == 0 ? "-" : String.valueOf(graphic.frame));
		}
		assertEquals("--0011223", frames.toString());
		assertTrue(graphic.finished);
		// and leaves the scene's list
		assertNull(GameClient.graphicsObjects.first());
	}
}
