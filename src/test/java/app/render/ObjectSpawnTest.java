package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectSpawnTest {

	// One 64x64 region at scene tile (40, 40): flat, plane 0 under underlay 1 except tile (51, 50).
	static byte[] region() {
		ByteReader out = new ByteReader(4 * 64 * 64 * 5);
		for (int plane = 0; plane < 4; plane++) {
			for (int dx = 0; dx < 64; dx++) {
				for (int dy = 0; dy < 64; dy++) {
					if (plane == 0 && !(dx == 11 && dy == 10)) {
						out.writeShortOrderA(82);
					}
					out.writeShortOrderA(1);
					out.writeByte(0);
				}
			}
		}
		return java.util.Arrays.copyOf(out.buffer, out.position);
	}

	// The region's underlay definition, grey.
	static void greyUnderlay() {
		PolynomialSolver grey = new PolynomialSolver();
		grey.decode(new PacketBuffer(new byte[] {1, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0}));
		PolynomialSolver.cache.put(grey, 0L);
	}

	// The region decoded into the scene-build arrays as LoadPhase sets them up; returns the
	// collision maps the build fills.
	static SessionData[] decodeRegion() {
		TileLayers.underlayIds = new short[4][104][104];
		RegionLoader.tileOverlays = new short[4][104][104];
		CacheFiles.overlayShapes = new byte[4][104][104];
		CacheEntry.overlayRotations = new byte[4][104][104];
		CacheFileNames.levelFlags = new int[4][105][105];
		CacheFileNames.levelBytes = new byte[4][105][105];
		TileData2.tileLighting = new int[105][105];
		CacheFiles.hueBuffer = new int[104];
		TileData2.saturationBuffer = new int[104];
		CacheWriter.scratch = new int[104];
		ComponentData.sharedValues = new int[104];
		ComponentType.intBuffers = new int[104];
		greyUnderlay();

		PacketBuffer buffer = new PacketBuffer(region());
		for (int plane = 0; plane < 4; plane++) {
			for (int dx = 0; dx < 64; dx++) {
				for (int dy = 0; dy < 64; dy++) {
					SessionData.decodeTile(buffer, plane, 40 + dx, 40 + dy, 40 + dx, 40 + dy, 0);
				}
			}
		}
		SessionData[] collision = new SessionData[4];
		for (int plane = 0; plane < 4; plane++) {
			collision[plane] = new SessionData(new int[104][104]);
		}
		return collision;
	}

	@Test
	public void regionTerrainBuildsAGroundSceneThatDrawsFromAbove() {
		SessionData[] collision = decodeRegion();
		SceneRenderer scene = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
		Model3 mat = new Model3();
		mat.vertexCount = 3;
		mat.vertexX = new int[] {-64, 0, -64};
		mat.vertexY = new int[] {-10, -10, -10};
		mat.vertexZ = new int[] {-64, -64, 0};
		mat.faceCount = 1;
		mat.faceA = new int[] {0};
		mat.faceB = new int[] {2};
		mat.faceC = new int[] {1};
		mat.faceColors = new short[] {64};
		mat.ambient = 64;
		scene.addWallObject(0, 50, 50, 0, mat, null, 0, 0, 1L << 17, 0);
		ObjectSpawn.buildScene(scene, collision);

		assertNull(scene.tiles[0][51][50]);
		assertNull(scene.tiles[0][30][50]);
		assertNull(scene.tiles[1][50][50]);
		int ground = scene.tiles[0][50][50].animation.underlay[0];
		AnimatedModel lit = (AnimatedModel) scene.tiles[0][50][50].movement.head;
		assertEquals(64, lit.faceColorA[0]);
		assertEquals(0, ground >> 7);
		assertTrue((ground & 127) > 0);

		RasterTables.buildHuePalette(1.0);
		int[] px = new int[64 * 64];
		RasterTables.bindTarget(px, 64, 64, null);
		RasterTables.rebuildRowTable();
		scene.draw(50 * 128 + 64, -4000, 50 * 128 + 64, 512, 0, 3);
		assertEquals(RasterTables.colorPalette[ground], px[35 + 35 * 64]);
		assertEquals(RasterTables.colorPalette[64], px[25 + 39 * 64]);
		assertEquals(RasterTables.colorPalette[ground], px[16 + 32 * 64]);
		assertEquals(0, px[48 + 32 * 64]);
		assertNotEquals(0, px[48 + 10 * 64]);
		PolynomialSolver.cache.clear();
	}

	// A walk click waits on its plane: the next draw takes the ground tile under its point, or
	// none where no ground is drawn or on another plane, and resolves the click either way.
	@Test
	public void walkClickTakesTheGroundTileUnderItsPointOnItsPlane() {
		SceneRenderer scene = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
		ObjectSpawn.buildScene(scene, decodeRegion());
		RasterTables.bindTarget(new int[64 * 64], 64, 64, null);
		RasterTables.rebuildRowTable();
		assertEquals(50, pick(scene, 35, 35, 0));
		assertFalse(WorldClickState.pending);
		// tile (51, 50) has no ground
		assertEquals(-1, pick(scene, 48, 32, 0));
		assertEquals(-1, pick(scene, 35, 35, 1));
		PolynomialSolver.cache.clear();
	}

	private static int pick(SceneRenderer scene, int x, int y, int plane) {
		WorldClickState.pending = true;
		WorldClickState.seed = plane;
		WorldClickState.targetX = x;
		WorldClickState.targetY = y;
		WorldClickState.tileX = -1;
		scene.draw(50 * 128 + 64, -4000, 50 * 128 + 64, 512, 0, 3);
		return WorldClickState.tileX;
	}
}
