// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.utils.EmoticonsKeyboardUtils): text metrics.
package sj.keyboard.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class EmoticonsKeyboardUtils {
    /** The line height of the view's font in px (descent minus ascent, rounded up). */
    public static int getFontHeight(TextView textView) {
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
