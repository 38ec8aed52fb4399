/*
 * Paged news search results for a keyword. It takes the initial keyword from EXTRA_DATA, searches
 * again whenever the search button is pressed, and opens NewsDetailFragment with the news id of a
 * tapped result. Each page request sends the current query text along with the paging values.
 */
package cn.renvalor.study.fragment.index.news;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNewsAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.news.NewsItem;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@StatusEmpty(message = "没有符合条件的数据")
@BindLayout(R.layout.fragment_home_search_result)
@StatusBarPaddingType(Toolbar.class)
public class NewsSearchResultFragment extends ApItemsFragment<NewsItem> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    @InjectExtra(necessary = false, value = "EXTRA_DATA")
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        // With a keyword, the search bar is filled and the base class loads as usual. Without one,
        // auto-loading is switched off before super.onViewCreated so no empty search is sent, and
        // a prompt is shown in the error state.
        if (!TextUtils.isEmpty(mQueryText)) {
            $(R.id.mtsl_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        mSearchLayout.setOnSearchClickListener(v -> {
            // The new text is stored before onRefresh so the reload queries with it.
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public ItemsViewerAdapter<NewsItem> newAdapter(Context context, List<NewsItem> data) {
        // Also stores the adapter in mAdapter for the base class to use.
        return mAdapter = new ListNewsAdapter(data);
    }

    @Override
    public List<NewsItem> onTaskLoadList(Paging paging) throws Exception {
        // Every page uses the latest mQueryText, so paging after a new search continues that
        // search.
        return $.requireBody($.service3.listNews(mQueryText, ServicePage
                .from(paging)).execute()).parser();
    }

    @Override
    public void onItemClick(NewsItem data, int position) {
        startFragment(NewsDetailFragment.class, "EXTRA_DATA", data.Id);
    }
}
