/*
 * Lists groups that match a keyword. The query arrives as an optional extra. When it is present,
 * it is put in the search bar and the first load runs; otherwise loading is held back and a prompt
 * is shown. Pressing search copies the bar's text into mQueryText and refreshes, and
 * onTaskLoadList sends that same field with the current page to the group-list service. That field
 * is the only state linking what the user typed to what is loaded, and tapping a row lets the
 * group item open its own screen.
 */
package cn.renvalor.study.fragment.index.find;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.MixtureResourceGroup;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_find_group)
@StatusBarPaddingType(Toolbar.class)
public class FindGroupFragment extends ApItemsFragment<MixtureResourceGroup> {
    @BindView
    private Toolbar mToolbar;
    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Defaults to empty, so opening the screen without the extra leads to the prompt branch below.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        if (!TextUtils.isEmpty(mQueryText)) {
            mToolbar.setTitle("搜索结果");
            $(R.id.mtsl_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // Cleared before super.onViewCreated() so the setting is already in place when the
            // base class runs its setup; with an empty query there is nothing to search for yet.
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        // Registered after both branches, so a search started from the prompt state works the same
        // as one started with a query.
        mSearchLayout.setOnSearchClickListener(view -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public List<MixtureResourceGroup> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listGroup(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<MixtureResourceGroup> newAdapter(Context context, List<MixtureResourceGroup> data) {
        return new ListGroupAdapter(data);
    }

    @Override
    public void onItemClick(MixtureResourceGroup item, int position) {
        item.startPager(this);
    }
}
