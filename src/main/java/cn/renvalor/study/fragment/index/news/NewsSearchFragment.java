/*
 * Search entry page: it fetches hot search keywords from the service and lists them in a grid, and
 * either tapping a keyword or pressing search with the typed text opens NewsSearchResultFragment
 * with that text as EXTRA_DATA. onTaskLoading fetches the keyword list, and onTaskLoaded builds a
 * fresh adapter for the grid from it. The adapter is kept in a field so the click handler can map
 * a tapped position back to its keyword.
 */
package cn.renvalor.study.fragment.index.news;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.SearchKey;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.AfListAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_home_search)
@StatusBarPaddingType(Toolbar.class)
@StatusContentViewId(R.id.fhs_content_lyt)
public class NewsSearchFragment extends ApStatusFragment<List<String>> implements AdapterView
        .OnItemClickListener {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    @BindViewModule(R.id.fhs_grid_history)
    private ItemsViewer mGvHistory;

    /**
     * Null until onTaskLoaded runs; onItemClick reads the tapped keyword from it.
     */
    private AfListAdapter<String> mHotTagAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The typed text is passed on even when empty, and the result page then shows a prompt
        // instead of searching.
        mSearchLayout.setOnSearchClickListener(v -> {
            startFragment(NewsSearchResultFragment.class, "EXTRA_DATA", mSearchLayout
                    .getQueryText());
        });
        // This fragment handles grid clicks itself through onItemClick.
        mGvHistory.setOnItemClickListener(this);
    }

    @Override
    public void onTaskLoaded(List<String> data) {
        // A new adapter is built on each load, replacing both the grid's adapter and the field.
        mGvHistory.setAdapter(mHotTagAdapter = new AfListAdapter<String>(data) {
            @Override
            public ItemViewer<String> newItemViewer(int position) {
                return new ItemViewer<String>() {
                    @Override
                    public void onBinding(View view, String data, int position) {
                        $.query(view).text(data);
                    }

                    @Override
                    public View onCreateView(Context context, ViewGroup parent) {
                        // Each keyword is a plain TextView with 15dp horizontal and 10dp vertical
                        // padding in the app's content text style.
                        return $.query(new TextView(context))
                                .padding(15f, 10f, 15f, 10f)
                                .textColorId(com.valnora.R.color.colorTextContent)
                                .textSizeId(com.valnora.R.dimen.dimenTextContent).view();
                    }
                };
            }
        });
    }

    @Override
    public List<String> onTaskLoading() throws Exception {
        SearchKey searchKey = $.requireBody($.service3.getSearchKey(5).execute()).parser();
        // Only the hot-keyword list from the response is shown.
        return searchKey.HotSearchKeys;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position indexes the adapter that is currently bound to the grid.
        startFragment(NewsSearchResultFragment.class, "EXTRA_DATA", mHotTagAdapter.get(position));
    }
}
