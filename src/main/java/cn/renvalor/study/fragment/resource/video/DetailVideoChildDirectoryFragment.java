/*
 * Shows the chapter directory of a video resource in a child tab of its detail page. The list
 * comes from the loaded resource (the study or the found variant), or from the latest play-update
 * event for the same resource once one arrives. onDataLoad fills the header count and the adapter.
 * The event handler stores the event and refreshes, and the refresh goes back through
 * onTaskLoadList, which prefers the event's list. Tapping an entry with a start position posts a
 * skip request.
 */
package cn.renvalor.study.fragment.resource.video;

import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.video.VideoPlayUpdatedEvent;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.Resource;
import cn.renvalor.study.model.service3.resource.ResourceFound;
import cn.renvalor.study.model.service3.resource.ResourceStudy;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_video_directory)
@ItemsHeader(R.id.fdvd_header_lyt)
public class DetailVideoChildDirectoryFragment extends DetailChildBaseFragment<Directory> {

    /**
     * Latest play-update event for this resource. Once set, its dirs replace the resource's dirs
     * in both onDataLoad and onTaskLoadList, and nothing in this class resets it.
     */
    private VideoPlayUpdatedEvent mEvent;
    @BindView(R.id.fdvd_header_lyt)
    private View mHeaderView;

    @Override
    public void onDataLoad(Resource resource) {
        super.onDataLoad(resource);
        // Stays null for any other resource type; the block below runs only for the two types that
        // assign it.
        List<Directory> dirs = null;
        if(resource instanceof ResourceStudy) {
            dirs = ((ResourceStudy) resource).getDirs();
        } else if(resource instanceof ResourceFound) {
            dirs = ((ResourceFound) resource).getDirs();
        }
        if(resource instanceof ResourceStudy || resource instanceof ResourceFound) {
            // The count shown is always the resource's own directory size, even when the adapter
            // is filled from the event's list below.
            $.query(mHeaderView).query(R.id.fdvd_list_count).html("<font color='#%s'>%d</font> 条",
                    com.valnora.R.color.colorOrange, dirs.size());
            // The adapter is only filled here if it already exists; otherwise the list is supplied
            // through onTaskLoadList.
            if(mAdapter != null) {
                mAdapter.set(mEvent != null ? mEvent.dirs : dirs);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(VideoPlayUpdatedEvent event) {
        // Events for other resources are ignored, so several detail pages can share the event bus.
        if(event.mResId.equals(mResId)) {
            mEvent = event;
            onRefresh();
        }
    }

    @Override
    public boolean setMoreShow(TaskWithPaging task, List<Directory> items) {
        // Reports no further pages for every load, since the whole directory list is returned at
        // once rather than fetched page by page.
        return false;
    }

    @Override
    public List<Directory> onTaskLoadList(Paging paging) throws Exception {
        // Order of preference: event list first, then the study or found resource's dirs, else an
        // empty list.
        if(mEvent != null) {
            return mEvent.dirs;
        } else if(mResource instanceof ResourceStudy) {
            return ((ResourceStudy) mResource).getDirs();
        } else if(mResource instanceof ResourceFound) {
            return ((ResourceFound) mResource).getDirs();
        }
        return new ArrayList<>();
    }

    @Override
    public ItemViewer<Directory> newItemViewer(int type) {
        return new ListDirectoryAdapter.DirectoryItem();
    }

    @Override
    public void onItemClick(Directory obj, int position) {
        // Entries with a start position of 0 or less have no time to seek to and post nothing.
        if(obj != null && obj.StartPos > 0) {
            postEvent(new VideoSkipRequestEvent(mResId, obj.StartPos, false));
        }
    }
}
