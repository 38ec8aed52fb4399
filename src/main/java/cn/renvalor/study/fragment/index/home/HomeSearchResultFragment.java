/*
 * Shows found resources that match a keyword, following the same pattern as the group search. An
 * optional query extra either fills the search bar and triggers the first load, or holds the load
 * back and shows a prompt. Each search press stores the new text and refreshes. The list call
 * returns results for the current query and page directly. On a ResourceBoughtEvent the list
 * reloads behind a progress indicator, and tapping a result lets that item open its own screen.
 */
package cn.renvalor.study.fragment.index.home;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMixtureResourceFoundAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.MixtureResourceFound;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_find_search_result)
@StatusEmpty(message = "没有符合条件的数据")
@StatusBarPaddingType(Toolbar.class)
public class HomeSearchResultFragment extends ApItemsFragment<MixtureResourceFound> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        if (!TextUtils.isEmpty(mQueryText)) {
            $(R.id.mtsl_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // Set before the base setup runs, so an empty query does not start a search for
            // nothing.
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        mSearchLayout.setOnSearchClickListener(view -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public ItemsViewerAdapter<MixtureResourceFound> newAdapter(Context context, List<MixtureResourceFound> data) {
        return new ListMixtureResourceFoundAdapter(data);
    }

    @Override
    public List<MixtureResourceFound> onTaskLoadList(Paging paging) throws Exception {
        // Unlike the group search, this service call yields the list itself, with no requireBody
        // or parser step.
        return $.service3.listFindResource(mQueryText, ServicePage.from(paging));
    }

    /**
     * Delivered on the main thread because the handler touches the view; the refresh reruns
     * onTaskLoadList with the current mQueryText, so rows are reloaded for the same query after a
     * purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        showProgress();
        onRefresh();
    }

    @Override
    public void onItemClick(MixtureResourceFound item, int position) {
        // Null items are ignored instead of being opened.
        if (item != null) {
            item.startPager(this);
        }
    }
}
