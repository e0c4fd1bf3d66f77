// Stand-in for emoji2's EmojiTextWatcher (package emojiwidget): watches an emoji EditText's text.
// No emoji font is bundled here, so the text is left as typed.
package emojiwidget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EmojiWatcher implements TextWatcher {

   public final EditText editText;

   public EmojiWatcher(EditText editText) {
      this.editText = editText;
   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }

   @Override
   public void afterTextChanged(Editable text) {
   }
}
