/*
 * Draws one editable text field and builds chat message envelopes. draw lays out glyphs from a
 * TextBuffer inside a clipped box, paints boxes under the selected glyphs, draws the text before,
 * inside and after the selection in their colours, and can add a vertical caret line.
 * encodeMessage strips colour and effect prefixes from chat text and writes their codes, the text
 * and a size byte into an envelope.
 */
package app.render;

import app.font.FontTableReader;

public final class TextDrawer {
	public int startIndex;
	public int endIndex;
	public int x;
	public int y;
	public int width;
	public int height;
	public int color;
	public int highlightColor;
	public int scrollX;
	public int scrollY;
	public int shadowColor;
	public int lineColor;
	public boolean shadow;

	public final void draw(TextBuffer buffer, Font font) {
		int lineHeight = font.ascent;
		// The caret height is the smaller of the box height and 90% of the ascent; ascent 20 gives
		// 18, cut to 14 in a box 14 high.
		int fontSize = Math.min(height, (int) ((float) lineHeight * 0.9f));
		int alignOffsetX = 0;
		int alignOffsetY = 0;
		// alignment 1 and 2 shift the origin by half or all of width, and justifyMode 1 and 2 by
		// half or all of height; other values leave it at the box edge. drawY adds lineHeight,
		// which the selection boxes subtract again.
		if (buffer.alignment == 1) {
			alignOffsetX = width / 2;
		} else if (buffer.alignment == 2) {
			alignOffsetX = width;
		}
		if (buffer.justifyMode == 1) {
			alignOffsetY = height / 2;
		} else if (buffer.justifyMode == 2) {
			alignOffsetY = height;
		}
		int drawX = x - scrollX + alignOffsetX;
		int drawY = y - scrollY + alignOffsetY + lineHeight;
		Canvas.setClip(x, y, x + width, y + height);

		// The selection is put in order so start is not above end; e.g. startIndex 5 and endIndex
		// 2 highlight glyphs 2 to 5.
		int selStart = startIndex;
		int selEnd = endIndex;
		if (selStart > selEnd) {
			selEnd = startIndex;
			selStart = endIndex;
		}

		FontTableReader rangeBefore = buffer.getGlyphs(0, selStart);
		FontTableReader rangeSelection = buffer.getGlyphs(selStart, selEnd);
		FontTableReader rangeAfter = buffer.getGlyphs(selEnd, ((java.util.ArrayList) buffer.chars).size());
		// The caret range uses endIndex unsorted, so the caret sits after glyphs 0 to endIndex
		// even when endIndex is below startIndex.
		FontTableReader rangeAll = buffer.getGlyphs(0, endIndex);

		if (!rangeSelection.isEmpty()) {
			// Each selected glyph gets a lineColor box as wide as its character and ascent +
			// maxDescent high, painted before the text so the glyphs stay on top.
			int borderY = font.ascent + font.maxDescent;
			for (int i = 0; i < rangeSelection.end - rangeSelection.start; i++) {
				Glyph glyph = null;
				if (i >= 0 && i < rangeSelection.end - rangeSelection.start) {
					glyph = ((TextBuffer) rangeSelection.data).charAt(rangeSelection.start + i);
				}
				int glyphX = drawX + glyph.x;
				int glyphW = font.charWidth(glyph.ch);
				int glyphY = drawY + glyph.y - lineHeight;
				int glyphH = borderY;
				Canvas.fillRect(glyphX, glyphY, glyphW, glyphH, lineColor);
			}
		}

		if (!rangeBefore.isEmpty()) {
			font.drawRange(rangeBefore, drawX, drawY, color, shadowColor);
		}
		if (!rangeSelection.isEmpty()) {
			font.drawRange(rangeSelection, drawX, drawY, highlightColor, shadowColor);
		}
		if (!rangeAfter.isEmpty()) {
			font.drawRange(rangeAfter, drawX, drawY, color, shadowColor);
		}

		// shadow turns on the caret line; the second line, one pixel right and down in
		// shadowColor, is skipped when shadowColor is -1.
		if (shadow) {
			IntPair bounds = rangeAll.getBounds();
			int cursorX = drawX + bounds.first.intValue();
			int cursorY = drawY + bounds.second.intValue();
			int cursorYEnd = cursorY - fontSize;
			Canvas.drawLine(cursorX, cursorY, cursorX, cursorYEnd, color);
			if (shadowColor != -1) {
				Canvas.drawLine(cursorX + 1, cursorY + 1, cursorX + 1, cursorYEnd + 1, shadowColor);
			}
		}
	}

	// An optional colour prefix and then an optional effect prefix may precede the message text.
	public static Envelope encodeMessage(int renderType, int opcode, String text) {
		Envelope envelope = MessageFactory.create(ComponentType.CHAT_MESSAGE, GameClient.controller.cipher);
		// A placeholder size byte; sizeOffset marks the byte after it, and at the end the count of
		// bytes written since then goes to putBackByte.
		envelope.buffer.writeByte(0);
		int sizeOffset = envelope.buffer.position;
		envelope.buffer.writeByte(renderType);

		String remaining = text;
		int color = 0;
		int spray = 0;
		byte[] sprayValues = null;

		// Colour prefixes match case-insensitively and give codes 0 to 12; text with no prefix
		// uses 0.
		if (remaining.toLowerCase().startsWith("yellow:")) {
			color = 0;
			remaining = remaining.substring(7);
		} else if (remaining.toLowerCase().startsWith("red:")) {
			color = 1;
			remaining = remaining.substring(4);
		} else if (remaining.toLowerCase().startsWith("green:")) {
			color = 2;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("cyan:")) {
			color = 3;
			remaining = remaining.substring(5);
		} else if (remaining.toLowerCase().startsWith("purple:")) {
			color = 4;
			remaining = remaining.substring(7);
		} else if (remaining.toLowerCase().startsWith("white:")) {
			color = 5;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("flash1:")) {
			color = 6;
			remaining = remaining.substring(7);
		} else if (remaining.toLowerCase().startsWith("flash2:")) {
			color = 7;
			remaining = remaining.substring(7);
		} else if (remaining.toLowerCase().startsWith("flash3:")) {
			color = 8;
			remaining = remaining.substring(7);
		} else if (remaining.toLowerCase().startsWith("glow1:")) {
			color = 9;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("glow2:")) {
			color = 10;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("glow3:")) {
			color = 11;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("rainbow:")) {
			color = 12;
			remaining = remaining.substring(8);
		} else {
			if (!remaining.toLowerCase().startsWith("pattern")) {
				color = 0;
			} else {
				// "pattern" is followed by up to eight base-36 digits and a colon
				color = 0;
				spray = 0;
				String lowerText = remaining.toLowerCase();
				byte[] parsedValues = new byte[8];
				int maxSprayCount = 7;
				// Digits start at index 7, right after pattern: '0'-'9' give 0 to 9 and 'a'-'z'
				// give 10 to 35. Reaching the colon after 1 to 8 digits keeps the values; any
				// other character, a ninth digit or the end of the text leaves sprayValues null,
				// colour 0 and the text whole.
				while (maxSprayCount + spray < lowerText.length()) {
					char currentChar = lowerText.charAt(maxSprayCount + spray);
					if (currentChar == ':') {
						if (spray != 0) {
							sprayValues = new byte[spray];
							System.arraycopy(parsedValues, 0, sprayValues, 0, spray);
						}
						break;
					}
					if (8 == spray) {
						break;
					}
					if (currentChar >= '0' && currentChar <= '9') {
						currentChar -= '0';
					} else if (currentChar >= 'a' && currentChar <= 'z') {
						currentChar -= 87;
					} else {
						break;
					}
					parsedValues[spray] = (byte) currentChar;
					spray++;
				}

				// The colour code is 12 plus the digit count, and the cut skips pattern, the
				// digits and the colon; e.g. "pattern12:hi" gives code 14, values 1 and 2, and
				// text hi.
				if (sprayValues != null) {
					color = sprayValues.length + 12;
					remaining = remaining.substring(sprayValues.length + 8);
				}
			}
		}

		int actionWave;
		// Effect prefixes are checked after any colour prefix, so "red:wave:hi" gives colour 1,
		// effect 1 and text hi; the effect code is 0 when none matches.
		if (remaining.toLowerCase().startsWith("wave:")) {
			remaining = remaining.substring(5);
			actionWave = 1;
		} else if (remaining.toLowerCase().startsWith("wave2:")) {
			actionWave = 2;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("shake:")) {
			actionWave = 3;
			remaining = remaining.substring(6);
		} else if (remaining.toLowerCase().startsWith("scroll:")) {
			actionWave = 4;
			remaining = remaining.substring(7);
		} else if (remaining.toLowerCase().startsWith("slide:")) {
			actionWave = 5;
			remaining = remaining.substring(6);
		} else {
			actionWave = 0;
		}

		envelope.buffer.writeByte(color);
		envelope.buffer.writeByte(actionWave);
		// The pattern values are written only when GameClient.revision is at least 214.
		if (sprayValues != null && GameClient.revision >= 214) {
			for (int index = 0; index < sprayValues.length; index++) {
				envelope.buffer.writeByte(sprayValues[index]);
			}
		}

		ResourceCache.writeString(envelope.buffer, remaining);
		// renderType 3 also carries opcode after the text.
		if (renderType == 3) {
			envelope.buffer.writeByte(opcode);
		}
		envelope.buffer.putBackByte(envelope.buffer.position - sizeOffset);
		return envelope;
	}
}
