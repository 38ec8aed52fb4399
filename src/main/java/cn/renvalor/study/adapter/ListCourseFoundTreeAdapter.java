/*
 * Shows DirectoryPack entries as a collapsible tree. The top-level rows are the DirGrade 1 groups,
 * and each group's children are the entries that follow it in the original flat list, up to the
 * next group. The constructor hands the superclass the group rows, an establisher that derives
 * children when asked, and false as its third argument. View types separate groups (0) from
 * entries (1), so each gets its own layout.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.DirectoryPack;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.treeview.AfTreeEstablisher;
import com.andframe.widget.treeview.AfTreeViewAdapter;
import com.andframe.widget.treeview.AfTreeViewItemViewer;
import com.valnora.$;

import java.util.ArrayList;
import java.util.List;

public class ListCourseFoundTreeAdapter extends AfTreeViewAdapter<DirectoryPack> {

    public ListCourseFoundTreeAdapter(List<DirectoryPack> list) {
        super(getList(list), getEstablisher(list), false);
    }

    private static List<DirectoryPack> getList(List<DirectoryPack> list) {
        // The predicate matches every entry whose DirGrade is not 1, so the roots left are the
        // groups, in their original order.
        return $.query(list).remove(i -> i.DirGrade != 1).toList();
    }

    /**
     * For example, with [G1, a, b, G2, c], where G marks DirGrade 1, G1 yields [a, b], G2 yields
     * [c] and a yields null. A group is found by identity (==), so it must be the very object held
     * in the captured list; a group not found there also yields null.
     */
    private static AfTreeEstablisher<DirectoryPack> getEstablisher(final List<DirectoryPack> list) {
        return new AfTreeEstablisher<>(directoryPack -> {
            if (directoryPack.DirGrade == 1) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == directoryPack) {
                        // The full list size is an upper bound on how many children a group can
                        // have.
                        List<DirectoryPack> subs = new ArrayList<>(list.size());
                        for (int j = i + 1; j < list.size(); j++) {
                            DirectoryPack sub = list.get(j);
                            if(sub.DirGrade == 1)break;
                            subs.add(sub);
                        }
                        return subs;
                    }
                }
            }
            return null;
        });
    }

    @Override
    public AfTreeViewItemViewer<DirectoryPack> newTreeViewItem(int viewType) {
        if(viewType == 0) {
            return new ListCourseFoundTreeAdapter.MixtureGroup();
        }
        return new ListCourseFoundTreeAdapter.MixtureItem();
    }

    @Override
    public int getItemViewType(int position) {
        if (get(position).DirGrade == 1) return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @BindLayout(R.layout.fragment_detail_course_study_group)
    public static class MixtureGroup extends AfTreeViewItemViewer<DirectoryPack> {
        @Override
        protected boolean onBinding(DirectoryPack model, int position, int level, boolean expand, AfMultiChoiceItemViewer.SelectStatus status) {
            $(R.id.name).text(model.Name);
            $(R.id.arrow).rotation(expand?90:0);
            return true;
        }
    }

    @BindLayout(R.layout.fragment_detail_course_study_item)
    public static class MixtureItem extends AfTreeViewItemViewer<DirectoryPack> {
        @Override
        protected boolean onBinding(DirectoryPack model, int position, int level, boolean expand, AfMultiChoiceItemViewer.SelectStatus status) {
            $(R.id.course_item_title).text(model.Name);
            $(R.id.course_item_from).text(model.FromName);
            $(R.id.course_item_type).text(model.getResType().remark);
            $(R.id.course_item_progress).text(model.getCount());
            return true;
        }
    }
}
