package app.render;

import app.text.StringBuilderUtil;

/**
 * Message definition: a text template with {@code %} parameter slots, a
 * table of alternate definitions and images loaded from the archives.
 */
public final class Message extends LinkedNode {

    public static Archive indexArchive;

    /** Archive the images and font data are read from. */
    public static Archive dataArchive;

    /** Archive the fonts' sprite data are read from. */
    public static Archive spriteArchive;

    public int seqNumber;

    public int flagsValue;

    /** Varbit whose value ({@link CacheNode2#readBitField}) picks an alternate; -1 if unused. */
    public int primaryIndex;

    /** Varp whose value in {@link BitMasks#buf2} picks an alternate; -1 if unused. */
    public int secondaryIndex;

    public int counter;

    public int textId;

    /** Text in which {@code %1} is replaced by {@link #formatWithIndex(int)}. */
    public String template;

    public int scriptIndex;

    public int scriptOffset;

    /** Id of the font data in the archives; -1 if none. */
    public int dataId;

    public int scriptEnd;

    /** Alternate definition ids; the last entry is the default. */
    public int[] offsets;

    public int objectIndex;

    public int secondaryObjectIndex;

    public int iconId;

    /** Sprite id (opcode 3); -1 if none. */
    public int imageId;

    public int tertiaryObjectIndex;

    /**
     * Decodes a name packed in base 37. Returns null for ids outside the
     * valid range and for ids whose last character has index 0. An
     * underscore capitalises the preceding character and becomes a
     * non-breaking space; the first character is capitalised.
     */
    public static String fromBase37(long id) {
        // Ids of zero or below and ids at or above this bound are rejected before decoding.
        if (id <= 0L || id >= 6582952005840035281L) {
            return null;
        }
        if (id % 37L == 0L) {
            return null;
        }
        // This counts base-37 digits so the builder is sized to the decoded length.
        int width = 0;
        long rem = id;
        while (rem != 0L) {
            width++;
            rem = rem / 37L;
        }
        StringBuilder out = new StringBuilder(width);
        long n = id;
        // Digits are taken lowest first, so the name is built from its last character backwards
        // and reversed afterwards.
        while (n != 0L) {
            long next = n / 37L;
            int  ch   = (int) (n - next * 37L);
            char r    = Base37.alphabet[ch];
            // The builder is still reversed, so this uppercases the character that follows the
            // underscore in the final name.
            if (r == '_') {
                int lo = out.length() - 1;
                out.setCharAt(lo, java.lang.Character.toUpperCase(out.charAt(lo)));
                r = '\u00a0';
            }
            out.append(r);
            n = next;
        }
        out.reverse();
        int top = out.length() - 1;
        // top - (top - 0) is always 0, so this uppercases the first character. An accepted id
        // always yields at least one character.
        out.setCharAt(0, java.lang.Character.toUpperCase(out.charAt(top - (top - 0))));
        return out.toString();
    }

    /**
     * Replaces the tokens {@code %1} to {@code %5} in {@code text} with the
     * values evaluated for {@code iface}; values of 999999999 or more are
     * written as {@code "*"}.
     */
    public static String formatArgs(String text, SpriteFrame iface) {
        // Text without any percent sign is returned unchanged, without evaluating a script.
        if (text.indexOf("%") == -1) {
            return text;
        }
        for (int k = 1; k <= 5; k++) {
            for (;;) {
                // Each occurrence is replaced and the search restarts. A replacement is only
                // digits, a minus sign or "*" and never contains "%k", so the loop ends.
                int p = text.indexOf("%" + k);
                if (p == -1)
                    break;
                String before = text.substring(0, p);
                // Slot k reads script k - 1, and the script is evaluated again for each
                // occurrence. For example, "%1 of %2" with values 3 and 999999999 gives "3 of *".
                int    val    = SortComparator.evaluateScript(iface, k - 1);
                String repl   = (val < 999999999)
                                 ? Integer.toString(val)
                                 : "*";
                text = StringBuilderUtil.concat(before, repl)
                                     .append(text.substring(p + 2))
                                     .toString();
            }
        }
        return text;
    }

    public static final NodeCache primaryCache   = new NodeCache(64, 0);
    public static final NodeCache objectCache    = new NodeCache(64, 0);
    public static final NodeCache imageCache     = new NodeCache(20, 0);

    /** Returns {@link #template} with every {@code %1} replaced by {@code idx}. */
    public final String formatWithIndex(int idx) {
        String result = this.template;
        int p;
        // Replacements never contain "%1", so the loop ends. "%10" also matches: with idx 4, "Slot
        // %10" becomes "Slot 40".
        while ((p = result.indexOf("%1")) >= 0) {
            result = result.substring(0, p)
                        + Integer.toString(idx)
                        + result.substring(p + 2);
        }
        return result;
    }

    /**
     * Returns the alternate definition selected by {@link #primaryIndex} or
     * {@link #secondaryIndex}; an out-of-range selection uses the last
     * entry of {@link #offsets}. Returns null when the selected id is -1.
     */
    public final Message getAlternate() {
        int bit;
        // primaryIndex takes precedence when both indices are set.
        if (this.primaryIndex != -1) {
            bit = CacheNode2.readBitField(this.primaryIndex);
        } else if (this.secondaryIndex != -1) {
            bit = BitMasks.buf2[this.secondaryIndex];
        } else {
            bit = -1;
        }
        int target;
        // The last entry is the default, so the bounds check stops one short of it. With four
        // offsets, selections 0 to 2 pick their own entry and anything else picks offsets[3]. An
        // empty offsets array throws here.
        if (bit < 0 || bit >= this.offsets.length - 1) {
            target = this.offsets[this.offsets.length - 1];
        } else {
            target = this.offsets[bit];
        }
        if (target != -1) {
            return ScriptOps2.loadDefinition(target);
        }
        return null;
    }

    /**
     * Returns the font for {@link #dataId}, loading and caching it on a
     * miss. Returns null when {@link #dataId} is -1 or no data is found.
     */
    public final Font getBitmap() {
        if (this.dataId == -1) {
            return null;
        }
        // Only successful loads are cached, so an id without data is looked up in the archive
        // again on every call.
        Font result = (Font) imageCache.get(this.dataId);
        if (result != null) {
            return result;
        }
        Archive source = dataArchive;
        Archive sprites = spriteArchive;
        byte[] data = source.getFileDecoded(this.dataId, 0, null);
        Font bm = null;
        if (data != null) {
            TileOverlay.decodeArchive(data);
            bm = WorldMapArea.decode(
                    sprites.getFileDecoded(this.dataId, 0, null));
        }
        if (bm != null) {
            imageCache.put(bm, this.dataId);
        }
        return bm;
    }

    /** Returns the image for {@link #objectIndex}, loading and caching it on a miss. */
    public final Raster getFirstObject() {
        // Any negative index, not just -1, means no image.
        if (this.objectIndex < 0) {
            return null;
        }
        // All four image getters share objectCache keyed by id, so equal ids in different fields
        // return the same raster.
        Raster raster = (Raster) objectCache.get(this.objectIndex);
        if (raster != null) {
            return raster;
        }
        Archive archive = dataArchive;
        raster = RecordTable.loadFromArchive(this.objectIndex, archive);
        if (raster != null) {
            objectCache.put(raster, this.objectIndex);
        }
        return raster;
    }

    /** Returns the image for {@link #secondaryObjectIndex}, loading and caching it on a miss. */
    public final Raster getSecondaryObject() {
        if (this.secondaryObjectIndex < 0) {
            return null;
        }
        Raster raster = (Raster) objectCache.get(this.secondaryObjectIndex);
        if (raster != null) {
            return raster;
        }
        Archive archive = dataArchive;
        raster = RecordTable.loadFromArchive(this.secondaryObjectIndex, archive);
        if (raster != null) {
            objectCache.put(raster, this.secondaryObjectIndex);
        }
        return raster;
    }

    /** Returns the image for {@link #imageId}, loading and caching it on a miss. */
    public final Raster getTertiaryObject() {
        if (this.imageId < 0) {
            return null;
        }
        Raster raster = (Raster) objectCache.get(this.imageId);
        if (raster != null) {
            return raster;
        }
        Archive archive = dataArchive;
        raster = RecordTable.loadFromArchive(this.imageId, archive);
        if (raster != null) {
            objectCache.put(raster, this.imageId);
        }
        return raster;
    }

    /** Returns the image for {@link #tertiaryObjectIndex}, loading and caching it on a miss. */
    public final Raster getQuaternaryObject() {
        if (this.tertiaryObjectIndex < 0) {
            return null;
        }
        Raster raster = (Raster) objectCache.get(this.tertiaryObjectIndex);
        if (raster != null) {
            return raster;
        }
        Archive archive = dataArchive;
        raster = RecordTable.loadFromArchive(this.tertiaryObjectIndex, archive);
        if (raster != null) {
            objectCache.put(raster, this.tertiaryObjectIndex);
        }
        return raster;
    }
}
