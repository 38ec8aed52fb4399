/*
 * Shows a paged news list under a banner carousel of top items. The first page loads home info
 * that holds both the banner tops and the first news items; later pages load only news items. The
 * home info is kept in mHomeInfo and passed to loadResource after each refresh and when the view
 * is recreated, which fills and starts the banner. Auto-play stops on pause and restarts on resume
 * when there are tops.
 */
package cn.renvalor.study.fragment.index;

import android.content.Context;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.BannerAdapter;
import cn.renvalor.study.adapter.ListNewsAdapter;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.home.HomeSearchFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.news.NewsHomeInfo;
import cn.renvalor.study.model.service3.news.NewsItem;
import cn.renvalor.study.widget.taurus.TaurusHeader;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.model.Page;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.List;

@BindTitleBarMenu(R.menu.menu_index_find)
@BindLayout(R.layout.fragment_index_news)
@ItemsHeader(R.id.fin_header_lyt)
@StatusBarPadding
public class IndexNewsFragment extends ApItemsFragment<NewsItem> implements IndexToolbar {

    @BindView
    private Banner mBanner;

    /**
     * Home info from the latest first-page load; later pages do not change it.
     */
    private NewsHomeInfo mHomeInfo;

    /**
     * Info whose Tops are currently in the banner, set only when the banner is filled, so clicks
     * resolve against the items actually shown.
     */
    private NewsHomeInfo mBannerInfo;

    @Override
    public void onViewCreated() {

        super.onViewCreated();

        mBanner.setDelayTime(3000);
        mBanner.setBannerAnimation(Transformer.Stack);
        mBanner.setImageLoader(new BannerAdapter());
        mBanner.setBannerStyle(5);
        // The banner index points into mBannerInfo.Tops, matching the image and title lists built
        // from it in loadResource.
        mBanner.setOnBannerListener(index -> mBannerInfo.Tops.get(index).startPager(this));

        //加载轮播图
        if (mHomeInfo != null) {
            // When the view is recreated after data was already loaded, the banner is refilled
            // from the kept info without a new request.
            loadResource(mHomeInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-play is paused while the fragment is not visible and restarted in onResume.
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mHomeInfo != null && mHomeInfo.Tops != null && mHomeInfo.Tops.size() > 0){
            mBanner.startAutoPlay();
        }
    }

    private void loadResource(NewsHomeInfo info) {
        // Null or empty tops hide the banner and leave mBannerInfo unchanged.
        if (info.Tops != null && info.Tops.size() > 0) {
            List<String> images = $.query(info.Tops).map(top -> top.HeadUrl).toList();
            mBanner.setImages(images);
            List<String> titles = $.query(info.Tops).map(top -> top.Title).toList();
            mBanner.setBannerTitles(titles);
            mBannerInfo = info;
            mBanner.setVisibility(View.VISIBLE);
            mBanner.start();
        } else {
            mBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemsViewerAdapter<NewsItem> newAdapter(Context context, List<NewsItem> list) {
        return mAdapter = new ListNewsAdapter(list);
    }

    @Override
    public List<NewsItem> onTaskLoadList(Paging paging) throws Exception {
        NewsHomeInfo info;
        // Any page after the first comes straight from listNews and does not touch mHomeInfo.
        if(paging != null && paging.pageStart() > 0){
            return $.requireBody($.service3.listNews("", ServicePage.from(paging)).execute()).parser();
        }

        if(paging == null){
            // A null paging becomes a Page(50, 0) so the home request still gets a page value.
            paging = new Page(50, 0);
        }
        info = $.requireBody($.service3.getNewsHomeInfo(ServicePage.from(paging)).execute()).parser();
        // A first-page load always replaces the kept home info, so a refresh shows new banner
        // tops.
        if (mHomeInfo == null || 0 == paging.pageStart()) {
            mHomeInfo = info;
        }
        return info.NewsList;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<NewsItem> data) {
        super.onTaskLoadedRefresh(paging, data);
        // The banner is rebuilt after each refresh from the home info that the load just stored.
        if(mHomeInfo != null){
            loadResource(mHomeInfo);
        }
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager manager = new ApRefreshLayoutManager(context);
        manager.getLayout().setRefreshHeader(new TaurusHeader(context));
        manager.getLayout().setPrimaryColorsId(com.andframe.R.color.colorPrimary, com.andframe.R.color.white);
        return manager;
    }

    @Override
    public void onSwitchOver(Toolbar toolbar) {
        // Each action menu item in the shared toolbar is set to width 35 when this tab becomes
        // active.
        $.query(toolbar).query(ActionMenuItemView.class).width(35);
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {

    }

    @Override
    public void onItemClick(NewsItem item, int position) {
        // Ad items open their own pager; other items open the detail page with their Id.
        if(item.IsAd){
            item.startPager(this);
        } else {
            startFragment(NewsDetailFragment.class, "EXTRA_DATA", item.Id);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item reacts, opening the search page with 5 as its extra data.
        if (item.getItemId() == R.id.titlebar_search) {
            startFragment(HomeSearchFragment.class, "EXTRA_DATA", 5);
        }
        return false;
    }
}
