// Stands in for the AndFrame framework (com.andframe): item viewer that knows its selection state.
package com.andframe.widget.multichoice;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.andframe.adapter.itemviewer.AfItemViewer;

public abstract class AfMultiChoiceItemViewer<T> extends AfItemViewer<T> {

    public enum SelectStatus {NONE, UNSELECT, SELECTED}

    /** Background of a selected row in the default display. */
    protected int mSelectedColor = 0x3033B5E5;
    /** 0 turns the default display (selected background) off. */
    protected int mSelectDisplay = 1;
    protected SelectStatus mStatus = SelectStatus.NONE;
    private Drawable mBackground;
    private boolean mBackgroundSaved;

    public AfMultiChoiceItemViewer() {
    }

    public AfMultiChoiceItemViewer(int layoutId) {
        super(layoutId);
    }

    /** @return true when the viewer showed the status itself (no default display) */
    protected abstract boolean onBinding(T model, int position, SelectStatus status);

    @Override
    public void onBinding(T model, int position) {
        if (!onBinding(model, position, mStatus) && mSelectDisplay != 0 && mLayout != null) {
            if (!mBackgroundSaved) {
                mBackground = mLayout.getBackground();
                mBackgroundSaved = true;
            }
            mLayout.setBackground(mStatus == SelectStatus.SELECTED ? new ColorDrawable(mSelectedColor) : mBackground);
        }
    }
}
