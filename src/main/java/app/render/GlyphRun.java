package app.render;

/**
 * Per-glyph advances and offsets; the arrays are stored as passed, not copied.
 */
public final class GlyphRun extends LinkedNode
{

	public static NodeCache cache;
	// The running game shell, for code that needs its activity or context.
	public static GameShell sharedSlot;
	public final int[] advances;
	public final int glyphCount;
	public final int[] offsets;
	public final int lineCount;
	public GlyphRun(final int glyphCount, final int lineCount, final int[] advances, final int[] offsets)
	{
		this.glyphCount = glyphCount;
		this.lineCount = lineCount;
		this.advances = advances;
		this.offsets = offsets;
	}
}
