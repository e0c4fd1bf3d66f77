// Stand-in for emoji2's TypefaceEmojiSpan: marks the text range that one emoji replaces.
package androidx.emoji2.text;

public class TypefaceEmojiSpan {

   public final TypefaceEmojiRasterizer rasterizer;

   public TypefaceEmojiSpan(TypefaceEmojiRasterizer rasterizer) {
      this.rasterizer = rasterizer;
   }
}
