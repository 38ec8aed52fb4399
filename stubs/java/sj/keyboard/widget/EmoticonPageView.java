// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonPageView): one keyboard page, a
// grid of emoticon cells.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

public class EmoticonPageView extends LinearLayout {
    private final GridView mGridView;

    public EmoticonPageView(Context context) {
        this(context, null);
    }

    public EmoticonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridView = new GridView(context);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setSelector(android.R.color.transparent);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getEmoticonsGridView() {
        return mGridView;
    }

    public void setNumColumns(int columns) {
        mGridView.setNumColumns(columns);
    }
}
