/*
 * Flat list adapter for DirectoryPack entries in which group headers and resource entries share
 * one list, in their given order. getItemViewType maps DirGrade 1 to type 0 and any other value to
 * type 1, and newItemViewer turns type 0 into a MixtureGroup header and type 1 into a MixtureItem
 * row.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.DirectoryPack;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListCourseFoundAdapter extends AfListAdapter<DirectoryPack> {

    @Override
    public ItemViewer<DirectoryPack> newItemViewer(int viewType) {
        if(viewType == 0) {
            return new MixtureGroup();
        }
        return new MixtureItem();
    }
    @Override
    public int getItemViewType(int position) {
        if (get(position).DirGrade == 1) return 0;
        return 1;
    }
    /**
     * Must stay 2 to cover the two values that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public ListCourseFoundAdapter(List<DirectoryPack> list) {
        super(list);
    }

    @BindLayout(R.layout.fragment_detail_course_study_group)
    public static class MixtureGroup extends AfItemViewer<DirectoryPack> {
        @Override
        public void onBinding(DirectoryPack model, int position) {
            $(R.id.name).text(model.Name);
        }
    }

    @BindLayout(R.layout.fragment_detail_course_study_item)
    public static class MixtureItem extends AfItemViewer<DirectoryPack>  {
        @Override
        public void onBinding(DirectoryPack model, int position) {
            $(R.id.course_item_title).text(model.Name);
            $(R.id.course_item_from).text(model.FromName);
            // The type label comes from the remark of getResType(), and the progress text comes
            // from getCount().
            $(R.id.course_item_type).text(model.getResType().remark);
            $(R.id.course_item_progress).text(model.getCount());
        }
    }
}
