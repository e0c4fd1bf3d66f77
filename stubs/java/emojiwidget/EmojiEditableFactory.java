// Stand-in for emoji2's EmojiEditableFactory (package emojiwidget): the editable factory shared by
// every emoji EditText. watcherClass is the platform's DynamicLayout.ChangeWatcher when it could be
// looked up; the editables are the platform's own.
package emojiwidget;

import android.text.Editable;

public class EmojiEditableFactory extends Editable.Factory {

   public static final Object LOCK = new Object();
   public static volatile EmojiEditableFactory instance;
   public static Class<?> watcherClass;
}
