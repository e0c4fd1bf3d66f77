package app.render;

/**
 * A spot animation played once at a scene position, from startCycle until its frames run out.
 */
public final class GlyphRun2 extends Model {
	public int plane;
	public int x;
	public int y;
	public int z;
	public int startCycle;
	public Model2 animation;
	public int frame;
	public int frameCycle;
	public boolean finished;
}
