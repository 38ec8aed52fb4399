// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonsIndicatorView): one dot per page
// of the current page set, the shown page's dot dark.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;

public class EmoticonsIndicatorView extends LinearLayout {

    public EmoticonsIndicatorView(Context context) {
        this(context, null);
    }

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        show(position, pageSetEntity);
    }

    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        show(newPosition, pageSetEntity);
    }

    private void show(int position, PageSetEntity set) {
        int count = set == null ? 0 : set.getPageCount();
        if (getChildCount() != count) {
            removeAllViews();
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                LayoutParams lp = new LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = size / 2;
                addView(new View(getContext()), lp);
            }
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFF888888 : 0xFFD8D8D8);
            getChildAt(i).setBackground(dot);
        }
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }
}
