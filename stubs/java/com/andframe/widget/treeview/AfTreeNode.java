// Stands in for the AndFrame framework (com.andframe): one node of a tree list.
package com.andframe.widget.treeview;

import java.util.List;

public class AfTreeNode<T> {

    public T value;
    public AfTreeNode<T> parent;
    public List<AfTreeNode<T>> children;
    public boolean isExpanded;
    public int level;

    /** Does not add itself to the parent's children. */
    public AfTreeNode(AfTreeNode<T> parent, T value, boolean expanded) {
        this.parent = parent;
        this.value = value;
        this.isExpanded = expanded;
        this.level = parent == null ? 0 : parent.level + 1;
    }
}
