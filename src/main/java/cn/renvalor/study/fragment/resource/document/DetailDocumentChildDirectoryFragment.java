/*
 * Lists a document's directory entries in a child page and forwards taps to the parent
 * DetailDocumentBaseFragment. The entries come from the ResourceStudy dirs on the first load and
 * again in onDataLoad when the resource arrives. A LoadDocumentDirsEvent on the main thread can
 * replace them wholesale. Other resource types and empty dir lists give an empty list. The header
 * shows the entry count.
 */
package cn.renvalor.study.fragment.resource.document;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LoadDocumentDirsEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.Resource;
import cn.renvalor.study.model.service3.resource.ResourceStudy;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.impl.viewer.ViewerWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header layout is declared as the items header, so list positions count it as the first row.
 */
@BindLayout(R.layout.fragment_detail_video_directory)
@ItemsHeader(R.id.fdvd_header_lyt)
public class DetailDocumentChildDirectoryFragment extends DetailChildBaseFragment<Directory> {

    @BindView(R.id.fdvd_header_lyt)
    private View mHeaderView;

    @Override
    public void onDataLoad(Resource data) {
        super.onDataLoad(data);

        if (data instanceof ResourceStudy) {
            ViewQuery query = App.app().newViewQuery(new ViewerWrapper(mHeaderView));

            ResourceStudy resourceStudy = (ResourceStudy) data;
            // Non-empty dirs replace the list. An empty list is set only when the adapter is
            // already empty, so entries from an earlier event are not wiped.
            if (mAdapter != null && resourceStudy.getDirs().size() > 0) {
                mAdapter.set(resourceStudy.getDirs());
            } else if (mAdapter != null && mAdapter.size() == 0) {
                mAdapter.set(generateDirectory());
            }

            if (mAdapter != null) {
                // The count in the header is refreshed after whichever set ran.
                query.query(R.id.fdvd_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, mAdapter.size());
            }
        }
    }

    @Override
    public List<Directory> onTaskLoadList(Paging paging) throws Exception {
        if (mResource instanceof ResourceStudy) {
            ResourceStudy study = (ResourceStudy) mResource;
            return !study.isEmptyDirs() ? study.getDirs() : generateDirectory();
        }
        return generateDirectory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LoadDocumentDirsEvent event) {
        // Null or empty events are ignored, so the current entries stay.
        if (event.directories != null && event.directories.size() > 0){
            mAdapter.set(event.directories);
        }
    }

    @Override
    public ItemViewer<Directory> newItemViewer(int position) {
        return new ListDirectoryAdapter.DirectoryDocumentItem();
    }

    @Override
    public void onItemClick(Directory data, int position) {

        Fragment parent = getParentFragment();
        // Forwards only when hosted inside the document detail fragment.
        if (parent instanceof DetailDocumentBaseFragment && data != null) {
            // position - 1
            // 减去一个header 因为listview 会多包含一个header
            ((DetailDocumentBaseFragment) parent).onDirectoryClick(data,position-1);
        }
    }

    private List<Directory> generateDirectory() {
        return new ArrayList<>();
    }

    @Override
    public boolean setMoreShow(TaskWithPaging task, List<Directory> data) {
        // Always false, so no load-more row is shown; the whole list comes in one page.
        return false;
    }
}
