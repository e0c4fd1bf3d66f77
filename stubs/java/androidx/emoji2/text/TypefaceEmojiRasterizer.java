// Stand-in for emoji2's TypefaceEmojiRasterizer: one emoji of the emoji font. mCache keeps its
// state bits (bit 4: the system font already draws it, so it needs no span).
package androidx.emoji2.text;

public class TypefaceEmojiRasterizer {

   public int mCache;
}
