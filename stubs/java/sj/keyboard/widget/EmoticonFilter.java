// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonFilter): turns emoticon text in an
// EmoticonsEditText into images (spans) as the text changes.
package sj.keyboard.widget;

import android.widget.EditText;

public abstract class EmoticonFilter {
    /** Called after each change: lengthAfter chars at start replaced lengthBefore chars. */
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
