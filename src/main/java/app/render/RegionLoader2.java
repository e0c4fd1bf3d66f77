package app.render;

/**
 * Camera focal point and the map files of the loaded regions.
 */
public final class RegionLoader2 {
	// The scene point the camera looks at: x east, y north, in 128 units per tile.
	public static final Focus cameraFocus = new Focus();
	// Reads the synthesizer's patches (Synthesizer.queueNotes); it keeps no state, so one serves all.
	public static final PatchLoader loader = new PatchLoader();

	public static final class Focus {
		public int x;
		public int y;
	}

	// Terrain, object and spawn files per loaded region, dropped on logout.
	public static final class Regions {
		public byte[][] terrainData;
		public byte[][] objectData;
		public byte[][] npcData;
		public byte[][] itemData;
		public byte[][] locData;
	}
}
