/*
 * A ListView that wraps its adapter in SwipeAdapter, so each row view is a SwipeRow: the adapter's
 * view plus a strip of buttons laid out past its right edge. dispatchTouchEvent handles the
 * sideways drag itself by scrolling the touched SwipeRow. Once a drag starts, it cancels the
 * list's own handling, and on release it settles the row open or shut. mOpenRow is the shared
 * state: touch handling sets and clears it, button clicks clear it, and SwipeAdapter drops it when
 * the open row is rebound to another position.
 */
package cn.renvalor.study.widget.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows slide left to show a menu of buttons at their right edge. Rows of view type 0
 * get delete (id 10), edit (20) and copy (30); other rows get copy alone. A slide past half the
 * menu opens it, less shuts it; touching another row shuts the open one. A button click goes to
 * the OnMenuItemClickListener, and the row shuts unless it returns true. demo() opens the first
 * row's menu for a moment, to show that rows slide.
 */
public class DemoMenuListView extends ListView {

    /**
     * index is the button's place in the menu. For view type 0 that is 0 delete, 1 edit, 2 copy;
     * for other types, 0 copy. getMenuItem(index).getId() gives a meaning that does not depend on
     * type.
     */
    public interface OnMenuItemClickListener {
        /** True keeps the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * One button: id for the listener, label text and ARGB background colour.
     */
    public static class SwipeMenuItem {
        private final int id;
        private final String title;
        private final int background;

        SwipeMenuItem(int id, String title, int background) {
            this.id = id;
            this.title = title;
            this.background = background;
        }

        public int getId() {
            return id;
        }
    }

    public static class SwipeMenu {
        private final List<SwipeMenuItem> items = new ArrayList<>();
        private final int viewType;

        /**
         * Indexes differ between view types, but the ids 10, 20 and 30 always mean the same
         * action.
         */
        SwipeMenu(int viewType) {
            this.viewType = viewType;
            if (viewType == 0) {
                items.add(new SwipeMenuItem(10, "删除", 0xFFF93F25));
                items.add(new SwipeMenuItem(20, "编辑", 0xFF3F8EF9));
            }
            items.add(new SwipeMenuItem(30, "复制", 0xFFC9C9CE));
        }

        public SwipeMenuItem getMenuItem(int index) {
            return items.get(index);
        }

        public int getViewType() {
            return viewType;
        }
    }

    private final int mTouchSlop;
    private OnMenuItemClickListener mListener;
    /**
     * mTouchRow is the row under the current gesture and mOpenRow the row left open; each is null
     * when there is none.
     */
    private SwipeRow mTouchRow, mOpenRow;
    private float mDownX, mDownY;
    /**
     * The row's scroll at touch down, so a drag on an already open row continues from where it is.
     */
    private int mStartScroll;
    private boolean mDragging;

    public DemoMenuListView(Context context) {
        this(context, null);
    }

    public DemoMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through so the list can be cleared.
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    /** Opens the first visible row's menu and shuts it a second later. */
    public void demo() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeRow) {
                SwipeRow row = (SwipeRow) getChildAt(i);
                // Works only on rows already laid out: with no SwipeRow child nothing happens, and
                // before layout the menu width is 0.
                row.smoothTo(row.menu.getWidth());
                postDelayed(() -> row.smoothTo(0), 1000);
                return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Away from any row, pointToPosition gives -1. getChildAt then gets an
                // out-of-range index and returns null, so mTouchRow becomes null, as it does for
                // rows that are not SwipeRows.
                int position = pointToPosition((int) mDownX, (int) mDownY);
                View child = getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // Touching another row or empty space shuts the open row. Touching the open row
                // keeps it open so its buttons can be pressed.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.smoothTo(0);
                    mOpenRow = null;
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag starts only after the sideways motion passes the touch slop and exceeds
                // the vertical motion. Otherwise the list scrolls vertically as usual.
                if (!mDragging && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // A cancel copy ends the list's pressed state and scroll tracking, so the row
                    // is not clicked and the list does not scroll once the drag takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    int max = mTouchRow.menu.getWidth();
                    // Moving left (dx < 0) raises the scroll, clamped to [0, menu width]. For a
                    // 210 px menu starting at 0: dx -150 gives 150, dx -300 gives 210, dx +50
                    // gives 0.
                    mTouchRow.scrollTo((int) Math.max(0, Math.min(max, mStartScroll - dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Half rule: with a 210 px menu, a scroll of 106 opens and 105 shuts.
                    boolean open = mTouchRow.getScrollX() > mTouchRow.menu.getWidth() / 2;
                    mTouchRow.smoothTo(open ? mTouchRow.menu.getWidth() : 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the adapter's view, with the menu laid out just past its right edge. */
    private class SwipeRow extends FrameLayout {
        final LinearLayout menu;
        final SwipeMenu swipeMenu;
        View content;
        int position;

        SwipeRow(Context context, int viewType) {
            super(context);
            swipeMenu = new SwipeMenu(viewType);
            menu = new LinearLayout(context);
            // Each button is 70 dp wide, converted to pixels for the screen density.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            for (int i = 0; i < swipeMenu.items.size(); i++) {
                SwipeMenuItem item = swipeMenu.items.get(i);
                TextView button = new TextView(context);
                button.setText(item.title);
                button.setTextColor(Color.WHITE);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(item.background);
                final int index = i;
                button.setOnClickListener(v -> {
                    // position is read at click time, so a recycled row reports the position it
                    // was last bound to.
                    if (mListener == null || !mListener.onMenuItemClick(position, swipeMenu, index)) {
                        smoothTo(0);
                        mOpenRow = null;
                    }
                });
                menu.addView(button, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The menu is added first. setContent then puts the content at index 0, so the menu is
            // drawn after it.
            addView(menu, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // The width is forced to fill the row, but a height the adapter set on its view is
                // kept.
                addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int width = right - left;
            // FrameLayout puts the menu at the left, over the content. Laying it out again just
            // past the right edge keeps it out of sight until the row scrolls.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), bottom - top);
        }

        void smoothTo(int x) {
            // Animates the scroll from where it is to x over 200 ms; 0 shuts the row and the menu
            // width opens it.
            ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
            animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
            animator.start();
        }
    }

    private class SwipeAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        SwipeAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row builds its menu for this position's view type. The list reuses views by
            // getItemViewType, so a recycled row's menu matches the position it is given.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView
                    : new SwipeRow(parent.getContext(), wrapped.getItemViewType(position));
            // Gives the wrapped adapter its previous view to reuse, with the row as parent.
            row.setContent(wrapped.getView(position, row.content, row));
            // A reused row keeps its scroll, so it is reset unless it is the open row showing the
            // same position. If the open row was rebound elsewhere, the open state is dropped.
            if (row != mOpenRow || row.position != position) {
                row.scrollTo(0, 0);
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its changes reach the list directly.
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }
    }
}
