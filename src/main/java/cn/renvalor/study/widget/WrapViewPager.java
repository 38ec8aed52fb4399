/*
 * Makes a ViewPager wrap its content height: when the parent gives an AT_MOST height, each child
 * is measured and the tallest height, or the suggested minimum if that is larger, is passed on as
 * an exact height.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapViewPager extends ViewPager {

    public WrapViewPager(Context context) {
        super(context);
    }

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            int height = getSuggestedMinimumHeight();

            int childCount = getChildCount();
            for (int i = 0 ; i < childCount ; i ++) {
                View view = getChildAt(i);
                // Children are measured with the original AT_MOST spec, so each is capped by the
                // parent's limit.
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int childHeight = view.getMeasuredHeight();
                if (childHeight > height) {
                    height = childHeight;
                }
            }
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            heightMeasureSpec = heightSpec;
        }
        // With any other mode, the incoming spec is used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
