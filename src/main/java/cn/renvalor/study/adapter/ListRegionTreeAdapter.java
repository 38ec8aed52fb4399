/*
 * Shows provinces, cities and districts as an expandable tree whose children are each Region's
 * Next list. A level is loaded from the local database the first time its parent is tapped. The
 * tree is built once from the given list through AfTreeEstablisher. onItemClick either lets the
 * base class toggle a node whose children are known, or runs a background query and grafts the
 * results onto the node before expanding it.
 */
package cn.renvalor.study.adapter;

import android.widget.Toast;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.database.Region;
import cn.renvalor.study.model.database.RegionDao;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.treeview.AfTreeEstablisher;
import com.andframe.widget.treeview.AfTreeNode;
import com.andframe.widget.treeview.AfTreeViewAdapter;
import com.andframe.widget.treeview.AfTreeViewItemViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：省市区树形下拉
 */
public class ListRegionTreeAdapter extends AfTreeViewAdapter<Region> {

    public ListRegionTreeAdapter(List<Region> items) {
        // The establisher reads each region's Next list as its children, so regions whose Next is
        // still null start without child nodes.
        super(items, new AfTreeEstablisher<>(item -> item.Next));
    }

    @Override
    protected AfTreeViewItemViewer<Region> newTreeViewItem(int viewType) {
        return new RegionItem();
    }

    @Override
    public void onItemClick(int position) {
        // Positions index the currently shown nodes in mNodeShow, not the original item list.
        AfTreeNode<Region> node = mNodeShow.get(position);
        // A non-null Next, even an empty one, means this level was already loaded, so the base
        // class handles the expand or collapse.
        if (node.value.Next != null) {
            super.onItemClick(position);
        } else {
            // 子级尚未加载，从数据库查询后再展开
            $.task().builder(this).
                    load(() -> App.app().dao().getRegionDao().queryBuilder().where(RegionDao.Properties.ParentCode.eq(node.value.Code)).list()).
                    loadSuccess(list -> {
                        // Two quick taps can start two queries for the same node; this check lets
                        // only the first result attach children.
                        if (node.value.Next != null) {
                            // An earlier load for this node has already attached its children.
                            return;
                        }
                        // Setting Next, even to an empty result, marks the node as loaded, so
                        // later taps go to the base handler instead of querying again.
                        node.value.Next = list;
                        if (node.children == null) {
                            node.children = new ArrayList<>();
                        }
                        List<AfTreeNode<Region>> children = new ArrayList<>();
                        for (Region city : list) {
                            city.Parent = node.value;
                            children.add(new AfTreeNode<>(node, city, false));
                        }
                        if (children.size() > 0) {
                            // New children go in front of any existing children; for example, a
                            // query returning three cities adds three nodes in the order the query
                            // listed them.
                            node.children.addAll(0, children);
                        }
                        expandNode(node);
                    }).exception(e -> {
                // A failure shows a toast built from the exception with a load-failed default
                // text, and Next stays null, so a later tap queries again.
                Toast.makeText(App.app(), AfExceptionHandler.tip(e, "加载失败"), Toast.LENGTH_SHORT).show();
            }).post();
        }
    }

    /**
     * 省市区树形下拉
     */
    @BindLayout(R.layout.item_region)
    public static class RegionItem extends AfTreeViewItemViewer<Region> {

        @Override
        protected boolean onBinding(Region model, int viewType, int position, boolean isLast, AfMultiChoiceItemViewer.SelectStatus status) {
            $(R.id.lr_title).text(model.Name);
            return false;
        }

    }
}
