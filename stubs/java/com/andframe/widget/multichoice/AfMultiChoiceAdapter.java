// Stands in for the AndFrame framework (com.andframe): list adapter with single or multiple selection.
package com.andframe.widget.multichoice;

import android.view.View;

import com.andframe.adapter.AfListAdapter;
import com.andframe.api.adapter.ItemViewer;

import java.util.ArrayList;
import java.util.List;

/** Selection is by item (equals); peekSelectedItems() keeps list order. */
public abstract class AfMultiChoiceAdapter<T> extends AfListAdapter<T> {

    protected boolean mIsMultiChoice;
    protected boolean mIsSingle;
    protected final List<T> mSelected = new ArrayList<>();

    public AfMultiChoiceAdapter() {
        super();
    }

    public AfMultiChoiceAdapter(List<T> list) {
        super(list);
    }

    protected abstract AfMultiChoiceItemViewer<T> newMultiChoiceItem(int viewType);

    @Override
    public ItemViewer<T> newItemViewer(int viewType) {
        return newMultiChoiceItem(viewType);
    }

    @Override
    public void bindingItem(View itemView, ItemViewer<T> viewer, int position) {
        if (viewer instanceof AfMultiChoiceItemViewer) {
            ((AfMultiChoiceItemViewer<T>) viewer).mStatus = !mIsMultiChoice ? AfMultiChoiceItemViewer.SelectStatus.NONE
                    : isSelected(get(position)) ? AfMultiChoiceItemViewer.SelectStatus.SELECTED : AfMultiChoiceItemViewer.SelectStatus.UNSELECT;
        }
        super.bindingItem(itemView, viewer, position);
    }

    public boolean isMultiChoice() {
        return mIsMultiChoice;
    }

    public boolean isSelected(T item) {
        return mSelected.contains(item);
    }

    public void setSingle(boolean single) {
        mIsSingle = single;
        if (single && mSelected.size() > 1) {
            mSelected.subList(1, mSelected.size()).clear();
            notifyDataSetChanged();
        }
    }

    public void beginMultiChoice() {
        if (!mIsMultiChoice) {
            mIsMultiChoice = true;
            notifyDataSetChanged();
        }
    }

    /** Leaves choice mode and drops the selection; false when it stays on. */
    public boolean closeMultiChoice() {
        if (!mIsMultiChoice) return false;
        mIsMultiChoice = false;
        mSelected.clear();
        notifyDataSetChanged();
        return true;
    }

    /** Toggles the item at the position; in single mode it replaces the selection. */
    public void onItemClick(int position) {
        if (!mIsMultiChoice || position < 0 || position >= getItemCount()) return;
        T item = get(position);
        if (mIsSingle) {
            mSelected.clear();
            mSelected.add(item);
        } else if (!mSelected.remove(item)) {
            mSelected.add(item);
        }
        notifyDataSetChanged();
        if (mSelected.isEmpty()) closeMultiChoice();
    }

    public int selectCount() {
        return peekSelectedItems().size();
    }

    public List<T> peekSelectedItems() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            T item = get(i);
            if (mSelected.contains(item) && !list.contains(item)) list.add(item);
        }
        return list;
    }

    public void selectNone() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    public void setSelectedItems(List<T> items) {
        mSelected.clear();
        if (items != null) mSelected.addAll(items);
        if (mIsSingle && mSelected.size() > 1) mSelected.subList(1, mSelected.size()).clear();
        notifyDataSetChanged();
    }
}
