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

		public boolean isEmpty()
		{
			return start == end;
		}

		/**
		 * Where a caret after the run stands: right of its last glyph on that glyph's line, or at
		 * the start of the next line after a newline. An empty run at index 0 gives 0, 0.
		 */
		public IntPair endPosition()
		{
			if (end == 0)
			{
				return new IntPair(0, 0);
			}
			final Glyph last = text.charAt(end - 1);
			if (last.ch == '\n')
			{
				return new IntPair(0, last.y + text.lineHeight);
			}
			return new IntPair(last.x + text.widthOf(last), last.y);
		}

		public String toText()
		{
			final StringBuilder sb = new StringBuilder(end - start);
			for (int i = start; i < end; i++)
			{
				sb.append(text.charAt(i).ch);
			}
			return sb.toString();
		}
	}
}
