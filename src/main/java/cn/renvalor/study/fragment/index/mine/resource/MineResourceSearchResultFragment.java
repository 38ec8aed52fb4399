/*
 * Shows the user's own resources matching a query, starting from the EXTRA_DATA text sent by the
 * search page. With a non-empty query the text goes into the search bar before
 * super.onViewCreated, so the first automatic load sends it; with none, automatic loading is
 * switched off first and a prompt to enter a keyword is shown instead. Each later search replaces
 * the query and reloads, and results are drawn with the same adapter as the studying list.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMixtureResourceMineAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;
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

@BindLayout(R.layout.fragment_home_search_result)
@StatusEmpty(message = "没有符合条件的数据")
@StatusBarPaddingType(Toolbar.class)
public class MineResourceSearchResultFragment extends ApItemsFragment<MixtureResourceStudy> {

    /**
     * Optional; the empty default sends the view into the prompt branch below.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    @Override
    public void onViewCreated() {
        if (!TextUtils.isEmpty(mQueryText)) {
            $(R.id.mtsl_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // Must come before super.onViewCreated, which would otherwise start the first load
            // with an empty query.
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        // Attached after both branches, so a search made from the prompt state still loads results
        // through onRefresh.
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public ItemsViewerAdapter<MixtureResourceStudy> newAdapter(Context context, List<MixtureResourceStudy> data) {
        return new ListMixtureResourceMineAdapter(data);
    }

    @Override
    public List<MixtureResourceStudy> onTaskLoadList(Paging paging) throws Exception {
        return $.service3.listMineResource(mQueryText, ServicePage.from(paging));
    }

    @Override
    public void onItemClick(MixtureResourceStudy material, int position) {
        material.startPager(this);
    }
}
