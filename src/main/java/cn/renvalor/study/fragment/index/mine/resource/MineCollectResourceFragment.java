/*
 * Lists the user's collected resources page by page, optionally filtered by the text last searched
 * in the title search bar, and opens a resource's own pager when it is tapped. Rows are drawn by
 * ListMixtureResourceFoundAdapter.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMixtureResourceFoundAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.MixtureResourceFound;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_collect_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineCollectResourceFragment extends ApItemsFragment<MixtureResourceFound>{

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Null until the first search, so the initial load sends null as the filter to listMyCollect.
     */
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setOnSearchClickListener(v->{
            // Captured before onRefresh so the reload uses the text typed at the moment of the
            // click.
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public void onItemClick(MixtureResourceFound material, int position) {
        material.startPager(this);
    }

    @Override
    public List<MixtureResourceFound> onTaskLoadList(Paging paging) throws Exception {
        // Runs the request synchronously on the loading task, then unwraps the response body and
        // parses it into the page's list.
        return $.requireBody($.service3.listMyCollect(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<MixtureResourceFound> newAdapter(Context context, List<MixtureResourceFound> data) {
        return new ListMixtureResourceFoundAdapter(data);
    }

}
