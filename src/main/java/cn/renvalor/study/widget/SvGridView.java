/*
 * A GridView that replaces any height limit with a very large AT_MOST bound, so it measures to the
 * full height of all its rows.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SvGridView extends GridView {
    public SvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvGridView(Context context) {
        super(context);
    }

    public SvGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full content height so the grid can sit inside a scrolling parent
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two keeps the size within the bits a MeasureSpec reserves for size, since
        // its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
