// Stand-in for emoji2's EmojiProcessor.EmojiProcessCallback: told each emoji found in a text, and
// holding what the processing gives back.
package androidx.emoji2.text;

public interface EmojiProcessCallback {

   /** Returns false to stop the processing. */
   boolean handleEmoji(CharSequence sequence, int start, int end, TypefaceEmojiRasterizer rasterizer);

   Object getResult();
}
