/*
 * Tree adapter for DirectoryPackStudy entries built the same way as the course-found tree. The
 * roots are the DirGrade 1 groups, and the establisher expands a group into the entries after it
 * in the flat list, up to the next group. Groups use MixtureGroup, whose arrow turns 90 degrees
 * when expanded. Other entries use MixtureItem, which adds a study percentage after the count when
 * one is set.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.DirectoryPackStudy;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.treeview.AfTreeEstablisher;
import com.andframe.widget.treeview.AfTreeViewAdapter;
import com.andframe.widget.treeview.AfTreeViewItemViewer;
import com.valnora.$;

import java.util.ArrayList;
import java.util.List;

public class ListCourseStudyAdapter extends AfTreeViewAdapter<DirectoryPackStudy> {

    public ListCourseStudyAdapter(List<DirectoryPackStudy> list) {
        super(getList(list), getEstablisher(list), false);
    }

    private static List<DirectoryPackStudy> getList(List<DirectoryPackStudy> list) {
        // Matches entries whose DirGrade is not 1, so the groups are left as roots in their
        // original order.
        return $.query(list).remove(i -> i.DirGrade != 1).toList();
    }

    private static AfTreeEstablisher<DirectoryPackStudy> getEstablisher(final List<DirectoryPackStudy> list) {
        // The lambda keeps a reference to the full list and searches it by identity on each call.
        // For example, for [G1, a, G2] it returns [a] for G1 and an empty list for G2, and it
        // returns null for a or for any group not in the list.
        return new AfTreeEstablisher<>(directoryPack -> {
            if (directoryPack.DirGrade == 1) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == directoryPack) {
                        List<DirectoryPackStudy> subs = new ArrayList<>(list.size());
                        for (int j = i + 1; j < list.size(); j++) {
                            DirectoryPackStudy sub = list.get(j);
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
    public int getItemViewType(int position) {
        // Type 0 is a group and type 1 is an entry; newTreeViewItem uses the same numbers, and
        // getViewTypeCount must stay 2.
        if (get(position).DirGrade == 1) return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected AfTreeViewItemViewer<DirectoryPackStudy> newTreeViewItem(int viewType) {
        if(viewType == 0) {
            return new MixtureGroup();
        }
        return new MixtureItem();
    }

    @BindLayout(R.layout.fragment_detail_course_study_group)
    public static class MixtureGroup extends AfTreeViewItemViewer<DirectoryPackStudy> {
        @Override
        protected boolean onBinding(DirectoryPackStudy model, int position, int level, boolean expand, AfMultiChoiceItemViewer.SelectStatus status) {
            $(R.id.name).text(model.Name);
            $(R.id.arrow).rotation(expand?90:0);
            return true;
        }
    }

    @BindLayout(R.layout.fragment_detail_course_study_item)
    public static class MixtureItem extends AfTreeViewItemViewer<DirectoryPackStudy> {
        @Override
        protected boolean onBinding(DirectoryPackStudy model, int position, int level, boolean expand, AfMultiChoiceItemViewer.SelectStatus status) {
            $(R.id.course_item_title).text(model.Name);
            $(R.id.course_item_from).text(model.FromName);
            $(R.id.course_item_type).text(model.getResType().remark);
            // A Percent of 0 or less shows only getCount(); a positive Percent, such as 60,
            // appends 60% in orange.
            if (model.Percent > 0) {
                $(R.id.course_item_progress).html("%s <font color='#%s'>%d%%</font>",
                        model.getCount(), com.valnora.R.color.colorOrange, model.Percent);
            } else {
                $(R.id.course_item_progress).html(model.getCount());
            }
            return true;
        }
    }
}
