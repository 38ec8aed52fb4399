// Stands in for the AndFrame framework (com.andframe): item viewer of a tree row (level, expanded).
package com.andframe.widget.treeview;

import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;

public abstract class AfTreeViewItemViewer<T> extends AfMultiChoiceItemViewer<T> {

    protected AfTreeNode<T> mNode;

    public AfTreeViewItemViewer() {
    }

    public AfTreeViewItemViewer(int layoutId) {
        super(layoutId);
    }

    protected abstract boolean onBinding(T model, int position, int level, boolean isExpanded, SelectStatus status);

    @Override
    protected boolean onBinding(T model, int position, SelectStatus status) {
        return onBinding(model, position, mNode == null ? 0 : mNode.level, mNode != null && mNode.isExpanded, status);
    }
}
