/*
 * Edits the text of one input over a TextBuffer, keeping a selection anchor (acceptsChar) and
 * caret, a scroll offset clamped to the content, and an active flag. Touches and drags map a
 * point, shifted by the buffer's alignment, to a character index and select by character, word or
 * line according to modifiers and repeated clicks; typing filters the character, replaces any
 * selection and trims the buffer to its limits. setSelection is the hub: it clamps indices,
 * scrolls the caret into view and fires the change listener, while edits call fireRedraw.
 */
package app.render;

import java.util.ArrayList;

public final class TextEditor {

    public boolean enabled;
    public TextBuffer buffer;
    /**
     * When false, selection and scroll are stored unclamped, clampSize does nothing and drags are
     * ignored.
     */
    public boolean handleTouch;

    /**
     * Visible width, in the units of glyph x positions, used for scroll limits and keeping the
     * caret in view.
     */
    public int moveCaret;

    /**
     * Visible height, used the same way for vertical scrolling.
     */
    public int notifyRedraw;

    public boolean active;
    /**
     * Set to 25 by each plain or repeated click; a click on the same index while it is above zero
     * counts as a repeat.
     */
    public int doubleTapTimer;
    public int scrollDelta;
    /**
     * Selection unit that drags extend by: 0 characters, 1 words, 2 lines.
     */
    public int isEnabled;
    /**
     * Index where the current click selection began; drags and modifier clicks extend from it.
     */
    public int enforceMaxSize;
    public int dragAnchor;
    public CallbackTask changeListener;
    public CallbackTask redrawListener;
    /**
     * Selection anchor; the selection is empty when it equals caret.
     */
    public int acceptsChar;
    public int caret;
    public int scrollX;
    public int scrollY;
    public TextBuffer setText;
    /**
     * Chooses the rule in isAcceptedChar; 0 or any unknown value accepts everything.
     */
    public int filterText;
    public int charStyle;
    /**
     * Character cap that clampSize trims the buffer to.
     */
    public int maxSize;
    // Set up when a script creates the input; nothing reads them yet.
    public int lineOffset;
    public int maxLength;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;



    public final boolean updateActive(boolean z) {
        boolean wasActive = false;
        // A disabled editor never becomes active, whatever z is.
        boolean newActive = z && enabled;
        if (active != newActive) {
            wasActive = true;
        }
        active = newActive;
        if (!newActive) {
            // Losing focus collapses the selection onto the caret.
            setSelection(caret, caret);
        }
        return wasActive;
    }

    /**
     * Replaces the current buffer contents with {@code text} (char-filtered),
     * then re-applies the selection and scroll.
     *
     * @return {@code true} if the buffer changed
     */
    public final boolean replaceText(String text) {
        TextBuffer buffer = this.buffer;
        // Identical text returns early, so no listener fires and the selection is untouched.
        if (buffer.getText().equals(text)) {
            return false;
        }
        String filtered = filterString(text);
        ((ArrayList) buffer.chars).clear();
        // Inserts at index 0 of the emptied buffer with style 0.
        buffer.insert(((ArrayList) buffer.chars).size(), 0, filtered);
        // Reapplies the old anchor and caret; setSelection caps them to the new length, e.g. a
        // caret of 12 becomes 5 for five characters.
        setSelection(acceptsChar, caret);
        // Re-clamps the old scroll against the new content size.
        setScroll(scrollX, scrollY);
        clampSize();
        fireRedraw();
        return true;
    }

    /**
     * Sets the scroll position, clamped to the content bounds. Returns whether the
     * scroll actually changed. If {@code handleTouch} is off the raw values are stored
     * without clamping.
     */
    public final boolean setScroll(int x, int y) {
        if (!handleTouch) {
            scrollX = x;
            scrollY = y;
            return false;
        }
        int prevX = scrollX;
        int prevY = scrollY;
        TextBuffer buffer = this.buffer;

        // Compute the widest line's pixel width.
        int contentWidth;
        {
            ArrayList chars = (ArrayList) buffer.chars;
            // One line of text, found by height divided by ascent being 1: the content width is
            // the last glyph's x plus its width.
            if (!chars.isEmpty() && buffer.getHeight() / ((Font) buffer.metrics).ascent == 1) {
                int startX = chars.isEmpty() ? 0 : ((Glyph) chars.get(chars.size() - 1)).x;
                int lastW = buffer.isEmpty() ? 0 :
                        buffer.widthOf((Glyph) ((ArrayList) buffer.chars).get(((ArrayList) buffer.chars).size() - 1));
                contentWidth = startX + lastW;
            } else {
                contentWidth = 0;
                int curLine = -1;
                // Walking backwards, the first glyph seen on each line is its last, so its x plus
                // width is that line's width; the widest line wins.
                for (int i = chars.size() - 1; i >= 0; i--) {
                    Glyph g = (Glyph) chars.get(i);
                    if (curLine != g.y) {
                        curLine = g.y;
                        contentWidth = Math.max(buffer.widthOf(g) + g.x, contentWidth);
                    }
                }
            }
        }

        // Allows two units of slack past the content: content 300 wide in a 200 wide view can
        // scroll to 102.
        int maxScrollX = Math.max(0, contentWidth - moveCaret + 2);
        int maxScrollY = Math.max(0, buffer.getHeight() - notifyRedraw + 1);
        scrollX = Math.max(0, Math.min(maxScrollX, x));
        scrollY = Math.max(0, Math.min(maxScrollY, y));
        return prevX != scrollX || prevY != scrollY;
    }

    /**
     * Inserts a character at the caret, if accepted.
     */
    public final void typeChar(int codePoint) {
        if (!isAcceptedChar(codePoint)) {
            return;
        }
        // An existing selection is removed first so the typed character replaces it.
        deleteSelection();
        TextBuffer buffer = this.buffer;
        int caret = this.caret;
        int style = charStyle;
        // Throws a NullPointerException before any change if there is no buffer.
        buffer.getClass();
        String s = java.lang.Character.toString((char) codePoint);
        // The first value of the result is where the caret collapses after the new character.
        int caret1 = buffer.insert(caret, style, s).first;
        setSelection(caret1, caret1);
        clampSize();
        fireRedraw();
    }

    /**
     * Sets the selection anchor and caret, scrolling the caret into view. Returns
     * whether the selection changed. If {@code handleTouch} is off it stores the raw values.
     */
    public final boolean setSelection(int anchor, int caret) {
        if (!handleTouch) {
            acceptsChar = anchor;
            this.caret = caret;
            return false;
        }
        TextBuffer buffer = this.buffer;
        // Both indices are capped at the buffer length.
        if (anchor > ((ArrayList) buffer.chars).size()) {
            anchor = ((ArrayList) buffer.chars).size();
        }
        if (caret > ((ArrayList) buffer.chars).size()) {
            caret = ((ArrayList) buffer.chars).size();
        }
        // Computed before the fields change, so it compares against the old selection.
        boolean changed = acceptsChar != anchor || caret != this.caret;
        acceptsChar = anchor;
        if (caret != this.caret) {
            this.caret = caret;
            // Only a moved caret scrolls: its bounds get 10 units of margin left and right, 3
            // above and lineHeight plus 6 in total height. With caret x 250, scrollX 0 and width
            // 200, left 240 is fine but right 260 passes 200, so scrollX becomes 60.
            scrollDelta = 0;
            IntPair bounds = buffer.getGlyphs(0, caret).getBounds();
            int lineH = buffer.lineHeight;
            int left = bounds.first - 10;
            int right = bounds.first + 10;
            int top = bounds.second - 3;
            int bottom = top + lineH + 6;
            int viewRight = scrollX + moveCaret;
            int viewBottom = scrollY + notifyRedraw;
            int newX = left >= scrollX ? (right > viewRight ? right - moveCaret : scrollX) : left;
            int newY = top >= scrollY ? (bottom > viewBottom ? bottom - notifyRedraw : scrollY) : top;
            setScroll(newX, newY);
        }
        if (changed && changeListener != null) {
            changeListener.dispatchPending();
        }
        return changed;
    }

    /**
     * Handles a touch/click at ({@code tx}, {@code ty}), honouring the alignment
     * offsets and cursor-selection modifiers. Manipulates the caret/selection.
     */
    public final void onTouch(int tx, int ty, boolean selecting, boolean bySelection) {
        int line;
        if (!handleTouch) {
            line = 0;
        } else {
            int x = tx + scrollX;
            int y = ty + scrollY;

            int logicalW = moveCaret;
            TextBuffer buffer = this.buffer;
            // Alignment 1 shifts the point by half the width, 2 by the full width, anything else
            // by nothing; justifyMode does the same vertically.
            switch (buffer.alignment) {
                case 1: logicalW /= 2; break;
                case 2: break;
                default: logicalW = 0;
            }

            int logicalH = notifyRedraw;
            switch (buffer.justifyMode) {
                case 1: logicalH /= 2; break;
                case 2: break;
                default: logicalH = 0;
            }

            Integer atx = logicalW;
            Integer aty = logicalH;
            line = this.buffer.findLineIndex(x - atx.intValue(), y - aty.intValue());
        }

        // Both modifiers extend word by word from the word at the earlier click index.
        if (selecting && bySelection) {
            isEnabled = 1;
            IntPair newAnchor = wordBounds(enforceMaxSize);
            IntPair caretRange = wordBounds(line);
            selectRange(newAnchor, caretRange);
            return;
        } else if (selecting) {
            // Selecting alone picks the word under the point and remembers its start for later
            // extension.
            isEnabled = 1;
            IntPair wb = wordBounds(line);
            enforceMaxSize = wb.first;
            setSelection(wb.first, wb.second);
            return;
        } else if (bySelection) {
            // Extending alone grows a character selection from the earlier click index.
            setSelection(enforceMaxSize, line);
            return;
        } else if (doubleTapTimer > 0 && line == enforceMaxSize) {
            if (acceptsChar == caret) {
                isEnabled = 1;
                IntPair wb = wordBounds(line);
                setSelection(wb.first, wb.second);
            } else {
                isEnabled = 2;
                IntPair lb = lineBounds(line);
                setSelection(lb.first, lb.second);
            }
        } else {
            isEnabled = 0;
            setSelection(line, line);
            enforceMaxSize = line;
        }
        // The three modifier branches return before this, so only plain and repeat clicks restart
        // the window.
        doubleTapTimer = 25;
    }

    /**
     * Extends the selection while dragging, snapping to word/line for multi-click.
     */
    public final void onDrag(int tx, int ty) {
        if (!handleTouch || !active) {
            return;
        }
        int x = tx + scrollX;
        int y = ty + scrollY;

        int logicalW = moveCaret;
        TextBuffer buffer = this.buffer;
        switch (buffer.alignment) {
            case 1: logicalW /= 2; break;
            case 2: break;
            default: logicalW = 0;
        }

        int logicalH = notifyRedraw;
        switch (buffer.justifyMode) {
            case 1: logicalH /= 2; break;
            case 2: break;
            default: logicalH = 0;
        }

        Integer atx = logicalW;
        Integer aty = logicalH;
        int line = this.buffer.findLineIndex(x - atx.intValue(), y - aty.intValue());

        // Any other unit leaves the selection unchanged.
        switch (isEnabled) {
            case 0:
                setSelection(acceptsChar, line);
                break;
            case 1:
                IntPair newAnchor = wordBounds(enforceMaxSize);
                IntPair caretRange = wordBounds(line);
                selectRange(newAnchor, caretRange);
                break;
            case 2:
                IntPair newAnchor2 = lineBounds(enforceMaxSize);
                IntPair caretRange2 = lineBounds(line);
                selectRange(newAnchor2, caretRange2);
                break;
        }
    }

    /**
     * @return {@code true} if the editor is enabled
     */
    public final boolean checkEnabled() {
        return enabled;
    }

    /**
     * Drops characters that {@link #isAcceptedChar(int)} rejects.
     */
    public final String filterString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        // Each UTF-16 char is tested on its own.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isAcceptedChar(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Selects across both ranges, keeping the anchor range's far edge as anchor.
     */
    public final void selectRange(IntPair anchorRange, IntPair caretRange) {
        // A caret range before the anchor range selects backwards from the anchor range's end:
        // anchor word [10,15) and caret word [3,7) give setSelection(15, 3).
        if (caretRange.first < anchorRange.first) {
            setSelection(anchorRange.second, caretRange.first);
        } else {
            setSelection(anchorRange.first, caretRange.second);
        }
    }

    /**
     * Returns whether the given character passes this editor's input filter.
     */
    public final boolean isAcceptedChar(int codePoint) {
        // 1 defers to CharFilter, 2 allows ASCII letters only, 3 digits, 4 digits plus k, m and b
        // in either case.
        switch (filterText) {
            case 1:
                return CharFilter.isAllowed((char) codePoint);
            case 2: {
                char c = (char) codePoint;
                return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
            }
            case 3:
                return Actor.isDigit((char) codePoint);
            case 4: {
                char c = (char) codePoint;
                if (!Actor.isDigit(c) && c != 'k' && c != 'K' && c != 'm' && c != 'M' && c != 'b'
                        && c != 'B') {
                    return false;
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Trims the buffer to the maximum length and line count. Returns whether
     * content was trimmed (and re-clamps the selection); returns {@code false}
     * when {@code handleTouch} is off.
     */
    public final boolean clampSize() {
        if (!handleTouch) {
            return false;
        }
        TextBuffer buffer = this.buffer;
        boolean trimmed = false;
        int max = maxSize;
        // Characters past maxSize are cut from the end.
        if (((ArrayList) buffer.chars).size() > max) {
            buffer.delete(max, ((ArrayList) buffer.chars).size());
            trimmed = true;
        }
        int wrapMode = buffer.wrapMode;
        // Line count is height over ascent; beyond wrapMode lines, everything from one before the
        // index moveLines(0, wrapMode) returns is deleted.
        int lineCount = buffer.getHeight() / ((Font) buffer.metrics).ascent;
        if (lineCount > wrapMode) {
            int trimStart = buffer.moveLines(0, wrapMode) - 1;
            buffer.delete(trimStart, ((ArrayList) buffer.chars).size());
            trimmed = true;
        }
        // Anchor and caret are capped to the trimmed length before setSelection reapplies them.
        if (trimmed) {
            int editPos = caret;
            int anchor = acceptsChar;
            int len = ((ArrayList) buffer.chars).size();
            if (caret > len) {
                editPos = len;
            }
            int newAnchor = acceptsChar > len ? len : anchor;
            setSelection(newAnchor, editPos);
        }
        return trimmed;
    }

    /**
     * Returns the {@code [start, end)} bounds of the line containing {@code index}.
     */
    public final IntPair lineBounds(int index) {
        TextBuffer buffer = this.buffer;
        int size = ((ArrayList) buffer.chars).size();
        int start = index;
        // Scans back to just after the previous newline or to 0; the end stops before the next
        // newline, so "ab\ncd" at index 4 gives [3, 5).
        while (true) {
            if (start <= 0) {
                start = 0;
                break;
            }
            if (buffer.charAt(start - 1).ch == '\n') {
                break;
            }
            start--;
        }
        while (index < size) {
            if (buffer.charAt(index).ch == '\n') {
                size = index;
                break;
            }
            index++;
        }
        return new IntPair(start, size);
    }

    /**
     * Deletes the current selection (if any), collapsing the caret. Returns whether
     * anything was deleted.
     */
    public final boolean deleteSelection() {
        int caret = this.caret;
        int anchor = acceptsChar;
        if (caret == anchor) {
            return false;
        }
        // delete gives the index to collapse to; redraw fires before the selection update, which
        // may also fire the change listener.
        int newCaret = buffer.delete(anchor, caret);
        fireRedraw();
        setSelection(newCaret, newCaret);
        return true;
    }

    /**
     * Notifies the redraw listener, if any.
     */
    public final void fireRedraw() {
        if (redrawListener != null) {
            redrawListener.dispatchPending();
        }
    }

    /**
     * Returns the {@code [start, end)} bounds of the word containing {@code index}.
     */
    public final IntPair wordBounds(int index) {
        TextBuffer buffer = this.buffer;
        int size = ((ArrayList) buffer.chars).size();
        int start = index;
        // Space, newline and tab separate words: "hi there" at index 5 gives [3, 8).
        while (true) {
            if (start <= 0) {
                start = 0;
                break;
            }
            char c = buffer.charAt(start - 1).ch;
            if (c == ' ' || c == '\n' || c == '\t') {
                break;
            }
            start--;
        }
        while (index < size) {
            char c = buffer.charAt(index).ch;
            if (c == ' ' || c == '\n' || c == '\t') {
                size = index;
                break;
            }
            index++;
        }
        return new IntPair(start, size);
    }

    /**
     * Moves the caret to {@code index}; when {@code extendSelection} the anchor stays
     * put so the selection grows.
     */
    public final void moveCaretTo(int index, boolean extendSelection) {
        if (extendSelection) {
            setSelection(acceptsChar, index);
        } else {
            setSelection(index, index);
        }
    }
}
