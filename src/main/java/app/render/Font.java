package app.render;

import app.font.FontTableReader;

/**
 * Bitmap game font. Glyph c is widths[c] by heights[c] bytes in pixels[c] (non-zero is ink),
 * placed at xOffsets[c] and yOffsets[c] below the top of the line; charWidths[c] is the advance.
 * Text may carry tags: <col=rrggbb>, </col>, <shad=rrggbb>, </shad>, <lt>, <gt>, <br>.
 */
public class Font extends LinkedNode {
	// Shared buffer for wrapped lines.
	public static final String[] lines = new String[100];
	// Passed to splitLines to count lines without keeping them.
	public static final String[] NO_LINES = new String[0];
	// Colour, shadow and alpha (out of 256) of drawTextPlain.
	public static int color = 0;
	public static int shadowColor = -1;
	public static int alpha = 256;

	public byte[][] pixels;
	public int[] xOffsets;
	public int[] yOffsets;
	public int[] widths;
	public int[] heights;
	public int[] charWidths = new int[256];
	public int ascent;
	public int maxAscent;
	public int maxDescent;
	// Widest advance: a text field narrower than two of these is taken as unlimited.
	public int spacing;

	public Font() {
	}

	// A font known by its metrics only, for measuring and wrapping text.
	public Font(byte[] metrics) {
		this.readMetrics(metrics);
	}

	/**
	 * 256 advances, then the ascent when the data is 257 bytes long; longer data is read for its
	 * advances only and the ascent is taken as the space advance's line.
	 */
	public final void readMetrics(byte[] data) {
		for (int i = 0; i < 256 && i < data.length; i++) {
			this.charWidths[i] = data[i] & 255;
		}
		for (int i = 0; i < 256; i++) {
			if (this.charWidths[i] > this.spacing) {
				this.spacing = this.charWidths[i];
			}
		}
		if (data.length == 257) {
			this.ascent = data[256] & 255;
		} else if (data.length >= 1024) {
			this.ascent = (data[256 + 32] & 255) + (data[512 + 32] & 255);
		}
	}

	public static void setColor(int textColor, int shadow) {
		color = textColor;
		shadowColor = shadow;
		alpha = 256;
	}

	// Escapes < and > so the text shows as written, not as tags.
	public static String format(String text) {
		int n = text.length();
		StringBuilder out = null;
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (c == '<' || c == '>') {
				if (out == null) {
					out = new StringBuilder(n + 8);
					out.append(text, 0, i);
				}
				out.append(c == '<' ? "<lt>" : "<gt>");
			} else if (out != null) {
				out.append(c);
			}
		}
		return out == null ? text : out.toString();
	}

	public final int charWidth(char c) {
		return this.charWidths[c & 255];
	}

	// Width in pixels, tags not counted.
	public final int stringWidth(String text) {
		if (text == null) {
			return 0;
		}
		int width = 0;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (c == '<') {
				int end = text.indexOf('>', i);
				if (end != -1) {
					String tag = text.substring(i + 1, end);
					i = end;
					if (tag.equals("lt")) {
						width += this.charWidths['<'];
					} else if (tag.equals("gt")) {
						width += this.charWidths['>'];
					}
					continue;
				}
			}
			width += this.charWidths[c & 255];
		}
		return width;
	}

	/**
	 * Splits at <br> and, where widths is given, wraps at spaces so line i fits widths[i] (the last
	 * width holds for later lines). Lines go into out while it has room; the count is returned.
	 */
	public final int splitLines(String text, int[] widths, String[] out) {
		if (text == null) {
			return 0;
		}
		int count = 0;
		int lineStart = 0;
		int lineWidth = 0;
		int lastSpace = -1;
		int widthAtSpace = 0;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			int advance;
			if (c == '<') {
				int end = text.indexOf('>', i);
				if (end != -1) {
					String tag = text.substring(i + 1, end);
					if (tag.equals("br")) {
						count = this.addLine(out, count, text.substring(lineStart, i));
						lineStart = end + 1;
						lineWidth = 0;
						lastSpace = -1;
						i = end;
						continue;
					}
					advance = tag.equals("lt") ? this.charWidths['<'] : tag.equals("gt") ? this.charWidths['>'] : 0;
					i = end;
					lineWidth += advance;
					continue;
				}
			}
			if (c == ' ') {
				lastSpace = i;
				widthAtSpace = lineWidth;
			}
			lineWidth += this.charWidths[c & 255];
			if (widths != null && lastSpace != -1) {
				int max = widths[count < widths.length ? count : widths.length - 1];
				if (lineWidth > max) {
					count = this.addLine(out, count, text.substring(lineStart, lastSpace));
					lineStart = lastSpace + 1;
					lineWidth -= widthAtSpace + this.charWidths[' '];
					lastSpace = -1;
				}
			}
		}
		if (lineStart < n) {
			count = this.addLine(out, count, text.substring(lineStart));
		}
		return count;
	}

	private int addLine(String[] out, int count, String line) {
		if (out != null && count < out.length) {
			out[count] = line;
		}
		return count + 1;
	}

	// Left-aligned at x with the baseline at y; shadow -1 draws none.
	public final void drawString(String text, int x, int y, int textColor, int shadow) {
		if (text == null) {
			return;
		}
		this.drawShadowed(text, x, y, textColor, shadow, 256);
	}

	public final void drawCentered(String text, int x, int y, int textColor, int shadow) {
		if (text != null) {
			this.drawString(text, x - this.stringWidth(text) / 2, y, textColor, shadow);
		}
	}

	// The overhead chat text calls the one-colour centred drawing by this name.
	public final void drawCenteredPlain(String text, int x, int y, int textColor, int shadow) {
		this.drawCentered(text, x, y, textColor, shadow);
	}

	// Centred with a black shadow; charColors (null for none) colours the characters in turn.
	public final void drawCentered(String text, int x, int y, int textColor, int[] charColors) {
		if (text != null) {
			setColor(textColor, 0);
			this.drawGlyphs(text, x - this.stringWidth(text) / 2, y, charColors != null ? GameFont.expandColors(text.length(), charColors) : null, null, null);
		}
	}

	// Centred, each character on two sine waves (sideways and up and down) moving with cycle.
	public final void drawCenteredWaveAlt(String text, int x, int y, int textColor, int cycle, int[] charColors) {
		if (text == null) {
			return;
		}
		setColor(textColor, 0);
		int n = text.length();
		int[] xOffsets = new int[n];
		int[] yOffsets = new int[n];
		for (int i = 0; i < n; i++) {
			xOffsets[i] = (int) (Math.sin(cycle / 5.0 + i / 5.0) * 5.0);
			yOffsets[i] = (int) (Math.sin(cycle / 3.0 + i / 3.0) * 5.0);
		}
		this.drawGlyphs(text, x - this.stringWidth(text) / 2, y, charColors != null ? GameFont.expandColors(n, charColors) : null, xOffsets, yOffsets);
	}

	// Centred and shaking up and down; the shake dies away as elapsed (cycles shown) grows.
	public final void drawCenteredShake(String text, int x, int y, int textColor, int cycle, int elapsed, int[] charColors) {
		if (text == null) {
			return;
		}
		setColor(textColor, 0);
		double amplitude = 7.0 - elapsed / 8.0;
		if (amplitude < 0.0) {
			amplitude = 0.0;
		}
		int n = text.length();
		int[] yOffsets = new int[n];
		for (int i = 0; i < n; i++) {
			yOffsets[i] = (int) (Math.sin(i / 1.5 + cycle) * amplitude);
		}
		this.drawGlyphs(text, x - this.stringWidth(text) / 2, y, charColors != null ? GameFont.expandColors(n, charColors) : null, null, yOffsets);
	}

	/**
	 * Draws in the colour and shadow last set on the class; character i takes colors[i] and is
	 * moved by xOffsets[i], yOffsets[i] where those arrays are given (indexed by position in text).
	 */
	public final void drawGlyphs(String text, int x, int y, int[] colors, int[] xOffsets, int[] yOffsets) {
		if (text == null) {
			return;
		}
		int n = text.length();
		for (int i = 0; i < n; i++) {
			int at = i;
			char c = text.charAt(i);
			if (c == '<') {
				int end = text.indexOf('>', i);
				if (end != -1) {
					String tag = text.substring(i + 1, end);
					i = end;
					if (tag.equals("lt")) {
						c = '<';
					} else if (tag.equals("gt")) {
						c = '>';
					} else {
						continue;
					}
				}
			}
			int glyph = c & 255;
			int gx = x + (xOffsets != null ? xOffsets[at] : 0);
			int gy = y + (yOffsets != null ? yOffsets[at] : 0);
			if (shadowColor != -1) {
				this.drawGlyph(glyph, gx + 1, gy + 1, shadowColor, alpha);
			}
			this.drawGlyph(glyph, gx, gy, colors != null ? colors[at] : color, alpha);
			x += this.charWidths[glyph];
		}
	}

	// color is ARGB: its top byte is the opacity (0xff opaque).
	public final void drawTextColored(String text, int x, int y, int color, int shadow) {
		if (text == null) {
			return;
		}
		int alphaValue = (color >>> 24) + 1;
		this.drawShadowed(text, x, y, color & 0xffffff, shadow, alphaValue);
	}

	// Draws with the colour, shadow and alpha last set on the class.
	public final void drawTextPlain(int x, int y, String text) {
		if (text == null) {
			return;
		}
		this.drawShadowed(text, x, y, color, shadowColor, alpha);
	}

	/**
	 * Wraps text to width and places the lines in the box: xAlign/yAlign 0 left/top, 1 centre,
	 * 2 right/bottom; lineHeight 0 takes the ascent. Returns the line count.
	 */
	public final int drawWrapped(String text, int x, int y, int width, int height, int textColor, int shadow, int alphaValue, int xAlign, int yAlign, int lineHeight) {
		if (text == null) {
			return 0;
		}
		if (lineHeight == 0) {
			lineHeight = this.ascent;
		}
		int count = this.splitLines(text, width > 0 ? new int[] {width} : null, lines);
		int shown = Math.min(count, lines.length);
		int top = y;
		if (yAlign == 1) {
			top += (height - shown * lineHeight) / 2;
		} else if (yAlign == 2) {
			top += height - shown * lineHeight;
		}
		for (int i = 0; i < shown; i++) {
			String line = lines[i];
			int lineX = x;
			if (xAlign == 1) {
				lineX += (width - this.stringWidth(line)) / 2;
			} else if (xAlign == 2) {
				lineX += width - this.stringWidth(line);
			}
			int baseline = top + this.ascent + i * lineHeight;
			this.drawShadowed(line, lineX, baseline, textColor, shadow, alphaValue);
		}
		return count;
	}

	// The world map's labels call the same wrapped drawing by this name.
	public final int drawLines(String text, int x, int y, int width, int height, int textColor, int shadow, int alphaValue, int xAlign, int yAlign, int lineHeight) {
		return this.drawWrapped(text, x, y, width, height, textColor, shadow, alphaValue, xAlign, yAlign, lineHeight);
	}

	// Draws the glyphs range.start..range.end-1 of an edited text at their laid-out positions.
	public final void drawRange(FontTableReader range, int x, int y, int textColor, int shadow) {
		TextBuffer buffer = (TextBuffer) range.data;
		for (int i = range.start; i < range.end; i++) {
			Glyph glyph = buffer.charAt(i);
			int c = glyph.ch & 255;
			if (shadow != -1) {
				this.drawGlyph(c, x + glyph.x + 1, y + glyph.y + 1, shadow, 256);
			}
			this.drawGlyph(c, x + glyph.x, y + glyph.y, textColor, 256);
		}
	}

	/**
	 * Bounds of the visible characters start..start+length of text drawn centred on centerX with
	 * its baseline at y, as a rectangle one line high.
	 */
	public final Widget2 findSubstringBounds(String text, int start, int length, int centerX, int y) {
		int left = centerX - this.stringWidth(text) / 2;
		int index = 0;
		int x = left;
		int from = -1;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			int advance;
			if (c == '<' && text.indexOf('>', i) != -1) {
				int end = text.indexOf('>', i);
				String tag = text.substring(i + 1, end);
				i = end;
				if (!tag.equals("lt") && !tag.equals("gt")) {
					continue;
				}
				advance = this.charWidths[tag.equals("lt") ? '<' : '>'];
			} else {
				advance = this.charWidths[c & 255];
			}
			if (index == start) {
				from = x;
			}
			x += advance;
			index++;
			if (index == start + length) {
				break;
			}
		}
		if (from == -1) {
			from = x;
		}
		return new Widget2(from, y - this.ascent, x - from, this.ascent + this.maxDescent);
	}

	// The shadow (-1 none) one pixel down and right, then the text over it.
	private void drawShadowed(String text, int x, int y, int textColor, int shadow, int alphaValue) {
		if (shadow != -1) {
			this.drawTagged(text, x + 1, y + 1, shadow, shadow, alphaValue, true);
		}
		this.drawTagged(text, x, y, textColor, shadow, alphaValue, false);
	}

	private void drawTagged(String text, int x, int y, int textColor, int shadow, int alphaValue, boolean shadowPass) {
		int current = textColor;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (c == '<') {
				int end = text.indexOf('>', i);
				if (end != -1) {
					String tag = text.substring(i + 1, end);
					i = end;
					if (tag.equals("lt")) {
						c = '<';
					} else if (tag.equals("gt")) {
						c = '>';
					} else {
						if (!shadowPass && tag.startsWith("col=")) {
							current = parseColor(tag.substring(4), textColor);
						} else if (!shadowPass && tag.equals("/col")) {
							current = textColor;
						}
						continue;
					}
				}
			}
			int glyph = c & 255;
			this.drawGlyph(glyph, x, y, current, alphaValue);
			x += this.charWidths[glyph];
		}
	}

	private static int parseColor(String hex, int fallback) {
		try {
			return Integer.parseInt(hex, 16);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void drawGlyph(int c, int x, int y, int textColor, int alphaValue) {
		if (this.pixels == null || this.pixels[c] == null) {
			return;
		}
		byte[] ink = this.pixels[c];
		int w = this.widths[c];
		int h = this.heights[c];
		int left = x + this.xOffsets[c];
		int top = y - this.ascent + this.yOffsets[c];
		for (int row = 0; row < h; row++) {
			int py = top + row;
			if (py < Canvas.clipTop || py >= Canvas.clipBottom) {
				continue;
			}
			for (int col = 0; col < w; col++) {
				int px = left + col;
				if (px >= Canvas.clipLeft && px < Canvas.clipRight && ink[col + row * w] != 0) {
					if (alphaValue >= 256) {
						Canvas.pixels[px + py * Canvas.width] = textColor;
					} else {
						Canvas.blend(px + py * Canvas.width, textColor, alphaValue);
					}
				}
			}
		}
	}
}
