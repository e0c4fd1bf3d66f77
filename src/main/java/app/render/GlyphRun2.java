package app.render;

/**
 * A spot animation played once at a scene position, from startCycle until its frames run out:
 * the fields EntityModel.drawFrame steps. The zone message's ObjectSource is one.
 */
public class GlyphRun2 extends Model {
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
