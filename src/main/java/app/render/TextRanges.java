package app.render;

/**
 * Ranges of a TextBuffer's glyphs.
 */
public final class TextRanges
{
	/**
	 * The glyphs of text from start (inclusive) to end (exclusive).
	 */
	public static final class IndicesRun
	{
		public final TextBuffer text;
		public final int start;
		public final int end;

		public IndicesRun(final TextBuffer text, final int start, final int end)
		{
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}
}
