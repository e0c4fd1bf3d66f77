package app.render;

/**
 * Hint arrow sprites: frame 0 marks a targeted npc, frame 1 a targeted player.
 */
public final class HintArrows {
	public static final class Sprites {
		public static Raster[] frames;
	}
}
