/*
 * Keeps editable text as a list of glyphs and gives each one an x and y, with optional width
 * wrapping, word breaking, horizontal alignment and vertical justification. insert and delete
 * change the list and then call layoutRange, which widens the changed span to whole lines or the
 * whole text and reassigns positions. findLineIndex and moveLines rely on those stored positions
 * for hit testing and vertical caret moves. Widths come only from widthOf, and layout does nothing
 * while metrics is null.
 */
package app.render;

import app.font.FontTableReader;
import java.util.ArrayList;

/**
 * Editable text kept as a list of Glyph objects, each holding its laid-out x and y; metrics is
 * read as a Font for charWidths and ascent.
 */
public final class TextBuffer
{

	public Object chars;
	/**
	 * Vertical step between laid-out lines, and the height of the band that findLineIndex treats
	 * as one line.
	 */
	public int lineHeight;
	/**
	 * 1 centers each line on x 0, 2 right-aligns it so it ends at x 0, and any other value starts
	 * it at x 0.
	 */
	public int alignment;
	/**
	 * On a full relayout, 1 shifts every line up by half the total height and 2 by the full
	 * height; 0 leaves the first line at y 0.
	 */
	public int justifyMode;
	public Object metrics;
	public int maxWidth;
	/**
	 * Above 1 it enables wrapping at maxWidth; in insert, a nonzero value also caps getHeight()
	 * divided by ascent.
	 */
	public int wrapMode;
	/**
	 * With 1, an overflowing line breaks at its last space, tab or newline rather than at the
	 * overflowing glyph.
	 */
	public int wordWrap;
	public static int weight;
	public int widthMode;
	/**
	 * Both limits start at Integer.MAX_VALUE, so wrapping is enabled but maxWidth never overflows
	 * and insert never trims.
	 */
	public TextBuffer()
	{
		maxWidth = Integer.MAX_VALUE;
		wrapMode = Integer.MAX_VALUE;
		alignment = 0;
		justifyMode = 0;
		lineHeight = 0;
		chars = new ArrayList();
		wordWrap = 0;
		widthMode = 0;
	}
	public boolean isEmpty()
	{
		return ((ArrayList) chars).size() == 0;
	}
	public String getText()
	{
		if (isEmpty())
		{
			return "";
		}
		final StringBuilder sb = new StringBuilder(((ArrayList) chars).size());
		for (int i = 0; i < ((ArrayList) chars).size(); i++)
		{
			sb.append(charAt(i).ch);
		}
		return sb.toString();
	}
	/**
	 * Equal or out-of-range bounds yield an empty reader; reversed bounds are swapped, so (5, 2)
	 * reads 2 to 5.
	 */
	public FontTableReader getGlyphs(final int from, final int to)
	{
		if (to == from)
		{
			return new FontTableReader(this, 0, 0);
		}
		if (from > ((ArrayList) chars).size() || to > ((ArrayList) chars).size())
		{
			return new FontTableReader(this, 0, 0);
		}
		if (to < from)
		{
			return new FontTableReader(this, to, from);
		}
		return new FontTableReader(this, from, to);
	}
	/**
	 * A limit of 0 means no size cap; with size 8, limit 10 and text "abc", only "ab" is inserted.
	 * The returned pair holds the caret index after the last kept glyph.
	 */
	public IntPair insert(final int at, int limit, final String text)
	{
		if (limit == 0)
		{
			limit = Integer.MAX_VALUE;
		}
		if (((ArrayList) chars).size() >= limit)
		{
			// Nothing fits, but the line at the caret is still laid out again before the unchanged
			// index is returned.
			layoutRange(at, at);
			return new IntPair(at, 4);
		}
		final int initCapacity = ((ArrayList) chars).size() + text.length();
		((ArrayList) chars).ensureCapacity(initCapacity);
		int position = at;
		for (int i = 0; i < text.length() && ((ArrayList) chars).size() < limit; ++i)
		{
			final Glyph g = new Glyph();
			g.x = 0;
			g.y = 0;
			g.ch = text.charAt(i);
			((ArrayList) chars).add(position, g);
			++position;
		}
		layoutRange(at, position);
		if (wrapMode != 0 && metrics != null && getHeight() / ((Font) metrics).ascent > wrapMode)
		{
			// Remove inserted characters from the end until the text fits the line limit again
			while (position != at)
			{
				--position;
				delete(position, position + 1);
				if (getHeight() / ((Font) metrics).ascent <= wrapMode)
				{
					break;
				}
			}
			return new IntPair(position, 4);
		}
		return new IntPair(position, 4);
	}
	/**
	 * Removes the half-open span between the two indices in either order and returns its lower end
	 * as the new caret.
	 */
	public int delete(int until, int from)
	{
		if (from < until)
		{
			final int swap = from;
			from = until;
			until = swap;
		}
		((ArrayList) chars).subList(until, from).clear();
		int stateAtIndex = until;
		// A deletion can let a word wrapped onto the next line move back up, so layout restarts at
		// the space or tab before the cut.
		if (wrapMode > 1 && wordWrap == 1)
		{
			// With word wrapping, relayout from the preceding whitespace
			while (stateAtIndex > 0)
			{
				--stateAtIndex;
				final char c = ((Glyph) ((ArrayList) chars).get(stateAtIndex)).ch;
				if (c == ' ' || c == '\t')
				{
					break;
				}
			}
		}
		layoutRange(stateAtIndex, from);
		return until;
	}
	/**
	 * Maps a point to a caret index by scanning glyphs in order; a point left of a glyph gives the
	 * previous index, and a point past the last glyph of a line gives the index after it.
	 */
	public int findLineIndex(final int targetX, final int targetY)
	{
		if (metrics == null)
		{
			return 0;
		}
		boolean multiline;
		if (wrapMode > 1)
		{
			multiline = true;
		}
		else
		{
			multiline = false;
		}
		if (multiline && targetX > maxWidth)
		{
			return ((ArrayList) chars).size();
		}
		if (!((ArrayList) chars).isEmpty())
		{
			for (int i = 0; i < ((ArrayList) chars).size(); ++i)
			{
				final Glyph g = (Glyph) ((ArrayList) chars).get(i);
				if (targetY <= g.y + lineHeight)
				{
					if (targetY < g.y)
					{
						// Glyphs are ordered by y, so meeting one below the point means no earlier
						// line matched.
						break;
					}
					if (targetX < g.x)
					{
						if (i > 0)
						{
							return i - 1;
						}
						return 0;
					}
					else
					{
						if (i + 1 != ((ArrayList) chars).size() && ((Glyph) ((ArrayList) chars).get(i + 1)).y != g.y)
						{
							if (targetX < widthOf((Glyph) ((ArrayList) chars).get(i)) + g.x)
							{
								return i;
							}
							if (targetY <= g.y + lineHeight)
							{
								return i + 1;
							}
						}
					}
				}
			}
			// The final line has no following glyph to end it, so it is hit-tested here against
			// the last glyph's box.
			final Glyph last = (Glyph) ((ArrayList) chars).get(((ArrayList) chars).size() - 1);
			if (targetX >= last.x)
			{
				int widthBonus = 0;
				if (!isEmpty())
				{
					widthBonus = widthOf((Glyph) ((ArrayList) chars).get(((ArrayList) chars).size() - 1));
				}
				if (targetX <= last.x + widthBonus && targetY >= last.y && targetY <= last.y + lineHeight)
				{
					return ((ArrayList) chars).size() - 1;
				}
			}
		}
		return ((ArrayList) chars).size();
	}
	/**
	 * Finds the caret index lineOffset lines away whose x is closest to the right edge of the
	 * glyph before index. Moving down off the end gives the text length; moving up before the
	 * first line gives 0.
	 */
	public int moveLines(final int index, final int lineOffset)
	{
		if (metrics == null || isEmpty() || index > ((ArrayList) chars).size())
		{
			return 0;
		}
		int direction;
		int absLineOffset;
		if (lineOffset > 0)
		{
			direction = 1;
			absLineOffset = lineOffset;
		}
		else
		{
			direction = -1;
			absLineOffset = -lineOffset;
		}
		int referenceX = 0;
		int referenceY = 0;
		if (index > 0)
		{
			final Glyph refGlyph = (Glyph) ((ArrayList) chars).get(index - 1);
			referenceX = refGlyph.x + ((index - 1 < ((ArrayList) chars).size()) ? widthOf((Glyph) ((ArrayList) chars).get(index - 1)) : 0);
			referenceY = refGlyph.y;
		}
		else if (direction == -1 && index == 0)
		{
			return 0;
		}
		int bestIndex = index;
		// 16777215 marks that no glyph on the target line has been measured yet.
		int shortestDistance = 16777215;
		int linesCrossed = 0;
		int targetLine = 0;
		if (direction == 1)
		{
			targetLine = ((ArrayList) chars).size() + 1;
		}
		// Walk towards the target line and pick the position closest to the reference x
		int cursor = index;
		// Downward the walk stops at size, upward at cursor 1. On the target line, it stops as
		// soon as the distance to referenceX stops shrinking.
		while (cursor + direction != targetLine)
		{
			cursor += direction;
			final Glyph glyph = (Glyph) ((ArrayList) chars).get(cursor - 1);
			if (referenceY != glyph.y)
			{
				referenceY = glyph.y;
				++linesCrossed;
				if (linesCrossed > absLineOffset)
				{
					return bestIndex;
				}
			}
			if (linesCrossed == absLineOffset)
			{
				final int curX = glyph.x + ((cursor - 1 < ((ArrayList) chars).size()) ? widthOf((Glyph) ((ArrayList) chars).get(cursor - 1)) : 0);
				final int distance = Math.abs(curX - referenceX);
				if (distance >= shortestDistance)
				{
					return bestIndex;
				}
				shortestDistance = distance;
				bestIndex = cursor;
			}
		}
		if (direction == 1)
		{
			return ((ArrayList) chars).size();
		}
		if (shortestDistance == 16777215)
		{
			return 0;
		}
		int totalLines = linesCrossed;
		if (referenceY != 0)
		{
			totalLines = linesCrossed + 1;
		}
		// Position 0 lies referenceX away from the reference, so it wins when it is closer than
		// the best glyph found.
		if (totalLines == absLineOffset && referenceX < shortestDistance)
		{
			return 0;
		}
		return bestIndex;
	}
	public void reflowAll()
	{
		layoutRange(0, ((ArrayList) chars).size());
	}
	public Glyph charAt(final int index)
	{
		return (Glyph) ((ArrayList) chars).get(index);
	}
	/**
	 * Newlines take no width; a zero table entry falls back to the space width, three times that
	 * for a tab. Nonzero widthMode measures every glyph as '*'.
	 */
	public int widthOf(final Glyph g)
	{
		final char ch = g.ch;
		if (ch == '\n')
		{
			return 0;
		}
		if (widthMode == 0)
		{
			final int width = ((Font) metrics).charWidths[ch];
			if (width == 0)
			{
				if (ch == '\t')
				{
					return ((Font) metrics).charWidths[32] * 3;
				}
				return ((Font) metrics).charWidths[32];
			}
			else
			{
				return width;
			}
		}
		else
		{
			// Masked text: every character uses the width of '*'
			return ((Font) metrics).charWidths[42];
		}
	}
	/**
	 * Returns the first index on startIndex's line; with scanMaxIndex it skips one more line up.
	 * For y values 0,0,12,12,12, (3,false) gives 2 and (3,true) gives 0.
	 */
	public int findLineStart(int startIndex, boolean scanMaxIndex)
	{
		if (startIndex < ((ArrayList) chars).size())
		{
			int maxY = ((Glyph) ((ArrayList) chars).get(startIndex)).y;
			while (startIndex > 0)
			{
				--startIndex;
				if (((Glyph) ((ArrayList) chars).get(startIndex)).y < maxY)
				{
					if (!scanMaxIndex)
					{
						return startIndex + 1;
					}
					scanMaxIndex = false;
					maxY = ((Glyph) ((ArrayList) chars).get(startIndex)).y;
				}
			}
		}
		return 0;
	}
	/**
	 * Mirror of findLineStart: returns the last index on the line, or of the next line when
	 * scanReverse is set, and the size when the scan runs off the end.
	 */
	public int findLineEnd(int endIndex, boolean scanReverse)
	{
		if (endIndex < ((ArrayList) chars).size())
		{
			int minY = ((Glyph) ((ArrayList) chars).get(endIndex)).y;
			while (endIndex < ((ArrayList) chars).size() - 1)
			{
				++endIndex;
				if (((Glyph) ((ArrayList) chars).get(endIndex)).y > minY)
				{
					if (!scanReverse)
					{
						return endIndex - 1;
					}
					scanReverse = false;
					minY = ((Glyph) ((ArrayList) chars).get(endIndex)).y;
				}
			}
		}
		return ((ArrayList) chars).size();
	}
	public void layoutRange(final int index1, final int index2)
	{
		if (isEmpty() || metrics == null)
		{
			return;
		}
		final int changeStart = Math.min(index1, index2);
		final int changeEnd = Math.max(index1, index2);
		int rangeStart;
		int rangeEnd;
		if (changeStart == 0 && changeEnd == ((ArrayList) chars).size())
		{
			rangeStart = 0;
			rangeEnd = ((ArrayList) chars).size();
		}
		else
		{
			rangeStart = findLineStart(changeStart, false);
			rangeEnd = findLineEnd(changeEnd, false);
			// Justify modes 1 and other unknown values lay out everything, since any line can
			// change the total height they shift by.
			switch (justifyMode)
			{
				default:
				{
					rangeStart = 0;
					rangeEnd = ((ArrayList) chars).size();
					break;
				}
				case 1:
				{
					rangeStart = 0;
					rangeEnd = ((ArrayList) chars).size();
					break;
				}
				case 0:
				{
					if (alignment == 0)
					{
						rangeEnd = ((ArrayList) chars).size();
						break;
					}
					rangeStart = findLineStart(changeStart, true);
					rangeEnd = ((ArrayList) chars).size();
					break;
				}
				case 2:
				{
					if (alignment == 2)
					{
						rangeStart = 0;
						break;
					}
					rangeEnd = findLineEnd(changeEnd, true);
					rangeStart = 0;
					break;
				}
			}
		}
		final boolean isFullRange = rangeStart == 0 && rangeEnd == ((ArrayList) chars).size();
		// A partial relayout keeps the lines above it in place by starting from the y of its first
		// glyph.
		int baseY = (isFullRange) ? 0 : ((Glyph) ((ArrayList) chars).get(rangeStart)).y;
		int lineCount = 0;
		int lineStartIndex = rangeStart;
		int currentLineWidth = 0;
		// Running i up to the size acts as a sentinel that flushes the final line with zero width.
		for (int i = rangeStart; i <= rangeEnd; ++i)
		{
			Glyph g;
			boolean missing;
			if (i >= ((ArrayList) chars).size())
			{
				missing = true;
			}
			else
			{
				missing = false;
			}
			if (missing)
			{
				g = (Glyph) ((ArrayList) chars).get(((ArrayList) chars).size() - 1);
			}
			else
			{
				g = (Glyph) ((ArrayList) chars).get(i);
			}
			int charSize;
			if (missing)
			{
				charSize = 0;
			}
			else
			{
				charSize = widthOf(g);
			}
			boolean wrap;
			if (!missing && g.ch == '\n')
			{
				wrap = true;
			}
			else
			{
				wrap = false;
			}
			boolean overflow;
			if (!missing && wrapMode > 1 && charSize + currentLineWidth > maxWidth)
			{
				overflow = true;
			}
			else
			{
				overflow = false;
			}
			if (wrap || overflow || missing)
			{
				int adjustment = 0;
				int lineEndIndex = i;
				if (overflow && wordWrap == 1)
				{
					// Break the line at the last whitespace and carry the rest to the next line
					int accumulatedWidth = 0;
					// Glyphs after the whitespace, not counting glyph i whose width is added
					// below, move to the next line. That whitespace becomes the first glyph there,
					// as a newline does.
					for (int j = i; j > lineStartIndex; --j)
					{
						final Glyph glyph = (Glyph) ((ArrayList) chars).get(j);
						accumulatedWidth += ((j < i) ? widthOf(glyph) : 0);
						final char c = glyph.ch;
						if (c == ' ' || c == '\t' || c == '\n')
						{
							adjustment = accumulatedWidth;
							lineEndIndex = j;
							currentLineWidth -= adjustment;
							break;
						}
					}
				}
				int xOffset = 0;
				switch (alignment)
				{
					case 1:
					{
						xOffset = -(currentLineWidth / 2);
						break;
					}
					case 2:
					{
						xOffset = -currentLineWidth;
						break;
					}
					default:
					{
						xOffset = 0;
						break;
					}
				}
				for (int j = lineStartIndex; j < lineEndIndex; ++j)
				{
					final Glyph glyph2 = (Glyph) ((ArrayList) chars).get(j);
					final int width = widthOf(glyph2);
					glyph2.x = xOffset;
					xOffset += width;
					glyph2.y = baseY;
				}
				baseY += lineHeight;
				++lineCount;
				lineStartIndex = lineEndIndex;
				// The width carried by a word moved down becomes the start of the next line's
				// width.
				currentLineWidth = adjustment;
			}
			currentLineWidth += ((!missing) ? charSize : 0);
		}
		if (justifyMode != 0 && isFullRange)
		{
			// Shift all lines vertically for centered or bottom justification
			int adjustment = lineCount * lineHeight;
			switch (justifyMode)
			{
				default:
				{
					adjustment = 0;
					break;
				}
				case 1:
				{
					adjustment /= 2;
					break;
				}
				case 2:
				{
					break;
				}
			}
			for (int j = 0; j < ((ArrayList) chars).size(); ++j)
			{
				((Glyph) ((ArrayList) chars).get(j)).y -= adjustment;
			}
		}
	}
	public int getHeight()
	{
		if (isEmpty())
		{
			return 0;
		}
		// The last glyph sits on the bottom line, so the height is the ascent plus its y, or 0
		// when the text is empty.
		return ((Font) metrics).ascent + ((Glyph) ((ArrayList) chars).get(((ArrayList) chars).size() - 1)).y;
	}
	// Leaves every field at its default value
	public TextBuffer(final int i)
	{
	}
}
