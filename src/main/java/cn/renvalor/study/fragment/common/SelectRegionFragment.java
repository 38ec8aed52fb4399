/*
 * Lets the user pick a region from a tree stored in the local database and reports the choice as a
 * RegionSelectedEvent. Only root regions, those with a null ParentCode, are loaded, and
 * ListRegionTreeAdapter receives each tap by position. Every tap records the tapped region and
 * shows its full name. The submit menu item posts the event and closes the page only when the
 * recorded region has no children.
 */
package cn.renvalor.study.fragment.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.renvalor.study.adapter.ListRegionTreeAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.RegionSelectedEvent;
import cn.renvalor.study.model.database.Region;
import cn.renvalor.study.model.database.RegionDao;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_select_region)
@StatusContentViewId(R.id.fsr_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class SelectRegionFragment extends ApItemsFragment<Region> {

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private Toolbar mToolbar;

    private Region mRegion;
    /**
     * This field hides the base class's adapter field. It is assigned in newAdapter so that
     * onItemClick can reach the tree adapter's own onItemClick.
     */
    private ListRegionTreeAdapter mAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.inflateMenu(R.menu.menu_submit);
        mToolbar.setOnMenuItemClickListener(this::onSubmitClick);
    }

    @Override
    public StatusLayoutManager initStatusLayoutManager(View contentView) {
        return super.initStatusLayoutManager(mRecyclerView);
    }

    private boolean onSubmitClick(MenuItem item) {
        if (mRegion == null) {
            makeToastShort("请先选择地区");
        } else if (mRegion.Next == null || mRegion.Next.size() <= 0){
            postEvent(new RegionSelectedEvent(mRegion));
            finish();
        } else {
            makeToastShort("请选择完整的地区");
        }
        // False is returned on every branch, including after a successful submit.
        return false;
    }

    @Override
    public List<Region> onTaskLoadList(Paging paging) throws Exception {
        // Only roots are queried; the tree adapter works from these models.
        return App.app().dao().getRegionDao().queryBuilder()
                .where(RegionDao.Properties.ParentCode.isNull())
                .build()
                .list();
    }

    @Override
    public ItemsViewerAdapter<Region> newAdapter(Context context, List<Region> models) {
        return mAdapter = new ListRegionTreeAdapter(models);
    }

    @Override
    public void onItemClick(Region model, int position) {
        mRegion = model;
        mAdapter.onItemClick(position);
        $(R.id.fsr_region).text(mRegion.getFullName());
    }

    @Override
    public boolean setMoreShow(TaskWithPaging paging, List<Region> models) {
        // The whole root list loads in one query, so no "more" footer is offered.
        return false;
    }
}
