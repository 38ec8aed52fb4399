/*
 * List adapter for Directory entries, each shown through a DirectoryItem with the name, the time
 * length and a studied or not-studied tag. DirectoryDocumentItem reuses that binding on the same
 * layout and differs only by clearing the length view's left drawable; newItemViewer here never
 * creates it.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Directory;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListDirectoryAdapter extends AfListAdapter<Directory> {

    @Override
    public ItemViewer<Directory> newItemViewer(int viewType) {
        return new DirectoryItem();
    }

    public ListDirectoryAdapter(List<Directory> list) {
        super(list);
    }

    @BindLayout(R.layout.item_directory)
    public static class DirectoryItem extends AfItemViewer<Directory> {
        @Override
        public void onBinding(Directory model, int position) {
            $(R.id.ld_title).text(model.Name);
            $(R.id.ld_length).text(model.TimeLen);
            // IsStudied sets both the tag and its color: orange when studied, and the content
            // color otherwise.
            $(R.id.ld_status).text(model.IsStudied?"【已学】":"【未学】").textColorId(model.IsStudied?com.valnora.R.color.colorOrange:com.valnora.R.color.colorTextContent);
        }
    }
    @BindLayout(R.layout.item_directory)
    public static class DirectoryDocumentItem extends DirectoryItem {
        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // The drawable is cleared once, when the view is created, not on each binding.
            $(R.id.ld_length).drawableLeft(null);
        }

        @Override
        public void onBinding(Directory model, int position) {
            super.onBinding(model, position);
        }
    }
}
