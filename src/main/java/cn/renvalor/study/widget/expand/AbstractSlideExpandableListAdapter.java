/*
 * Wraps another list adapter and passes count, items, ids, view types and observers straight to
 * it. getView adds the slide-open part to each row. Two fields hold the shared state:
 * lastOpenPosition and lastOpen. getView restores each row's visibility from them when a row is
 * bound or recycled, the toggle's click handler sets them, and collapseLastOpen clears them. slide
 * animates the part's height and sets it back to WRAP_CONTENT at the end.
 */
package cn.renvalor.study.widget.expand;

import android.animation.ValueAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so each row has a part that slides open below it when the row's toggle
 * button is clicked, and slides shut on a second click. One row is open at a time: opening another
 * shuts the last one. Subclasses tell where the toggle button and the sliding part are in a row.
 */
public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter implements WrapperListAdapter {

    public interface OnItemExpandCollapseListener {
        /** itemView is the part that slid open. */
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }

    private static final int DURATION = 300;

    protected final ListAdapter wrapped;
    private OnItemExpandCollapseListener listener;
    /**
     * Position in the wrapped adapter of the open row; -1 means no row is open.
     */
    private int lastOpenPosition = -1;
    /**
     * Can point to a view the list has since rebound to another position, so collapseLastOpen
     * checks its tag before animating it.
     */
    private View lastOpen;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public abstract View getExpandToggleButton(View parent);

    public abstract View getExpandableView(View parent);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        this.listener = listener;
    }

    /** Shuts the open row, if any; true if one was open. */
    public boolean collapseLastOpen() {
        if (lastOpenPosition < 0) {
            return false;
        }
        int position = lastOpenPosition;
        lastOpenPosition = -1;
        // The tag holds the position getView last bound to this view. If the view now shows
        // another row, only the state is cleared: nothing animates, onCollapse is not called, and
        // the method still returns true.
        if (lastOpen != null && Integer.valueOf(position).equals(lastOpen.getTag(lastOpen.getId()))) {
            slide(lastOpen, false);
            if (listener != null) {
                listener.onCollapse(lastOpen, position);
            }
        }
        lastOpen = null;
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        View button = getExpandToggleButton(view);
        View target = getExpandableView(view);
        if (button != null && target != null) {
            // Records which position this view now shows; collapseLastOpen reads it back.
            target.setTag(target.getId(), position);
            // Clears any fixed pixel height a slide left on this view before it was rebound.
            target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Visibility comes only from the shared state. An open row that scrolls away and comes
            // back shows open at once, without animation.
            target.setVisibility(position == lastOpenPosition ? View.VISIBLE : View.GONE);
            if (position == lastOpenPosition) {
                lastOpen = target;
            }
            button.setOnClickListener(v -> {
                // A click on the open, visible row shuts it. Any other click shuts the open row
                // and opens this one.
                if (position == lastOpenPosition && target.getVisibility() == View.VISIBLE) {
                    collapseLastOpen();
                } else {
                    // Must run before lastOpenPosition is set, because collapseLastOpen resets it
                    // to -1.
                    collapseLastOpen();
                    lastOpenPosition = position;
                    lastOpen = target;
                    slide(target, true);
                    if (listener != null) {
                        listener.onExpand(target, position);
                    }
                }
            });
        }
        return view;
    }

    /** Animates the height of the part from shut to its full height, or back. */
    private static void slide(View target, boolean open) {
        // Measures at the parent's width so wrapped text gets its real height. Before the parent
        // is laid out (width 0), the width is left unspecified.
        int width = ((View) target.getParent()).getWidth();
        target.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY
                : View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, with full = 120 px, opening animates the height 0→120 over 300 ms and
        // shutting animates 120→0.
        int full = target.getMeasuredHeight();
        ValueAnimator animator = open ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            target.getLayoutParams().height = (int) a.getAnimatedValue();
            // On the last frame the height goes back to WRAP_CONTENT so later content changes
            // resize the part, and a shut part becomes GONE.
            if (a.getAnimatedFraction() >= 1f) {
                target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                target.setVisibility(open ? View.VISIBLE : View.GONE);
            }
            target.requestLayout();
        });
        // The start height and VISIBLE are set before starting. Otherwise a GONE part being opened
        // would flash at full height, or stay hidden, until the first frame.
        target.getLayoutParams().height = open ? 0 : full;
        target.setVisibility(View.VISIBLE);
        animator.start();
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
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
        // directly.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }
}
