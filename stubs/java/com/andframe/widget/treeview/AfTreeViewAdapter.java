// Stands in for the AndFrame framework (com.andframe): expandable tree list over the multi-choice adapter.
package com.andframe.widget.treeview;

import android.view.View;
import android.widget.AdapterView;

import com.andframe.api.adapter.ItemViewer;
import com.andframe.widget.multichoice.AfMultiChoiceAdapter;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;

import java.util.ArrayList;
import java.util.List;

/** The List side holds the root items; positions (get, size, getItemCount) are the visible nodes. */
public abstract class AfTreeViewAdapter<T> extends AfMultiChoiceAdapter<T> implements AdapterView.OnItemClickListener {

    protected final AfTreeEstablisher<T> mEstablisher;
    protected final boolean mExpandAll;
    protected List<AfTreeNode<T>> mNodeTree = new ArrayList<>();
    protected List<AfTreeNode<T>> mNodeShow = new ArrayList<>();

    public AfTreeViewAdapter(List<T> list, AfTreeEstablisher<T> establisher) {
        this(list, establisher, false);
    }

    public AfTreeViewAdapter(List<T> list, AfTreeEstablisher<T> establisher, boolean expandAll) {
        super(list);
        mEstablisher = establisher;
        mExpandAll = expandAll;
        mNodeTree = establisher.establish(null, mltArray, expandAll);
        refreshShow();
    }

    protected abstract AfTreeViewItemViewer<T> newTreeViewItem(int viewType);

    @Override
    protected AfMultiChoiceItemViewer<T> newMultiChoiceItem(int viewType) {
        return newTreeViewItem(viewType);
    }

    protected void refreshShow() {
        List<AfTreeNode<T>> show = new ArrayList<>();
        flatten(mNodeTree, show);
        mNodeShow = show;
    }

    private static <T> void flatten(List<AfTreeNode<T>> nodes, List<AfTreeNode<T>> out) {
        if (nodes == null) return;
        for (AfTreeNode<T> node : nodes) {
            out.add(node);
            if (node.isExpanded) flatten(node.children, out);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mEstablisher != null) refreshShow();
        super.notifyDataSetChanged();
    }

    @Override
    public void set(List<T> list) {
        super.set(list);
        mNodeTree = mEstablisher.establish(null, mltArray, mExpandAll);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mNodeShow.size();
    }

    @Override
    public int size() {
        return mNodeShow.size();
    }

    @Override
    public T get(int index) {
        return mNodeShow.get(index).value;
    }

    public AfTreeNode<T> getNode(int position) {
        return position >= 0 && position < mNodeShow.size() ? mNodeShow.get(position) : null;
    }

    public void expandNode(AfTreeNode<T> node) {
        node.isExpanded = true;
        notifyDataSetChanged();
    }

    @Override
    public void bindingItem(View itemView, ItemViewer<T> viewer, int position) {
        if (viewer instanceof AfTreeViewItemViewer) ((AfTreeViewItemViewer<T>) viewer).mNode = getNode(position);
        super.bindingItem(itemView, viewer, position);
    }

    /** A node with children opens or closes; a leaf toggles its selection in choice mode. */
    @Override
    public void onItemClick(int position) {
        AfTreeNode<T> node = getNode(position);
        if (node == null) return;
        if (node.children != null && !node.children.isEmpty()) {
            node.isExpanded = !node.isExpanded;
            notifyDataSetChanged();
        } else {
            super.onItemClick(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(position);
    }
}
