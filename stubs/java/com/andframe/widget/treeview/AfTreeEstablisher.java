// Stands in for the AndFrame framework (com.andframe): builds tree nodes from a children-of function.
package com.andframe.widget.treeview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class AfTreeEstablisher<T> {

    protected final Function<T, List<T>> mChildrenOf;

    public AfTreeEstablisher(Function<T, List<T>> childrenOf) {
        mChildrenOf = childrenOf;
    }

    /** Nodes for the items, their children built recursively (a null list makes a leaf). */
    public List<AfTreeNode<T>> establish(AfTreeNode<T> parent, List<T> items, boolean expanded) {
        List<AfTreeNode<T>> nodes = new ArrayList<>();
        if (items == null) return nodes;
        for (T item : items) {
            AfTreeNode<T> node = new AfTreeNode<>(parent, item, expanded);
            List<T> children = mChildrenOf.apply(item);
            if (children != null) node.children = establish(node, children, expanded);
            nodes.add(node);
        }
        return nodes;
    }
}
