/*
 * Iterates over the values of an EntryList by position and fails fast with
 * ConcurrentModificationException when the list's modCount no longer matches the snapshot; removal
 * is not supported. It also holds a static colour-brightness helper.
 */
package app.render;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NodeListIterator implements Iterator {
    public EntryList list;
    public int index;
    public int modCount;

    /**
     * -2 maps to a fixed value and -1 returns brightness clamped to 2..126. Otherwise bits 7-15
     * are kept and the low 7 bits are scaled by brightness/128 and clamped; 0x1250 at 64 gives
     * 0x1200 + 40.
     */
    public static final int adjustBrightness(int hsl, int brightness) {
        if (hsl == -2) {
            return 12345678;
        }
        if (hsl == -1) {
            if (brightness < 2) {
                brightness = 2;
            } else if (brightness > 126) {
                brightness = 126;
            }
            return brightness;
        }
        int h = hsl & 0x7F;
        int l = hsl & 0xFF80;
        int brightness2 = h * brightness / 128;
        if (brightness2 < 2) {
            brightness2 = 2;
        } else if (brightness2 > 126) {
            brightness2 = 126;
        }
        return l + brightness2;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.list.size;
    }

    @Override
    public final Object next() {
        if (this.list.modCount != this.modCount) {
            throw new ConcurrentModificationException();
        }
        if (this.index >= this.list.size) {
            throw new NoSuchElementException();
        }
        EntryList entryList = this.list;
        int i = this.index;
        this.index = i + 1;
        return entryList.entries[i].value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
