// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonsFuncView): the ViewPager of all
// keyboard pages; it reports page moves within a page set and switches between sets.
package sj.keyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;

public class EmoticonsFuncView extends ViewPager {

    public interface OnEmoticonsPageViewListener {
        /** The pager entered another page set. */
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        /** Shows page `position` of the set (entered from another set). */
        void playTo(int position, PageSetEntity pageSetEntity);

        /** Moved from page oldPosition to newPosition within the same set. */
        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }

    private PageSetAdapter mPageSetAdapter;
    private OnEmoticonsPageViewListener mListener;
    private PageSetEntity mCurrentSet;
    private int mCurrentPosition;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
    }

    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        mPageSetAdapter = adapter;
        mCurrentSet = null;
        if (adapter != null && adapter.getCount() > 0) pageSelected(0);
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        mListener = listener;
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (mPageSetAdapter != null) setCurrentItem(mPageSetAdapter.getPageSetStartPosition(pageSetEntity));
    }

    private void pageSelected(int position) {
        PageSetEntity set = mPageSetAdapter == null ? null : mPageSetAdapter.getPageSetEntity(position);
        if (set == null) return;
        int inSet = position - mPageSetAdapter.getPageSetStartPosition(set);
        if (mListener != null) {
            if (set != mCurrentSet) {
                mListener.emoticonSetChanged(set);
                mListener.playTo(inSet, set);
            } else {
                mListener.playBy(mCurrentPosition, inSet, set);
            }
        }
        mCurrentSet = set;
        mCurrentPosition = inSet;
    }
}
