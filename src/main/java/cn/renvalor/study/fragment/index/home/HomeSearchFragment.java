/*
 * Serves as a search entry screen for several parts of the app. The integer extra mSearchFrom
 * selects both which hot and recent keywords are loaded and which result screen a query opens. The
 * load fetches a SearchKey for that source, and onTaskLoaded fills two grids with its hot and last
 * keyword lists. A typed query and a tapped keyword in either grid all go through
 * openResultFragment, which hands the text to the matching result fragment under EXTRA_DATA.
 * Keyword cells are plain text views built in code.
 */
package cn.renvalor.study.fragment.index.home;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.IndexMessageFragment;
import cn.renvalor.study.fragment.index.find.FindGroupFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineResourceSearchResultFragment;
import cn.renvalor.study.fragment.index.news.NewsSearchResultFragment;
import cn.renvalor.study.model.service.SearchKey;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.AfListAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_find_search)
@StatusBarPaddingType(Toolbar.class)
public class HomeSearchFragment extends ApStatusFragment<SearchKey> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    @BindView(R.id.ffs_grid_hotag)
    private GridView mGvHotTag;

    @BindView(R.id.ffs_grid_history)
    private GridView mGvHistory;

    /** Search source: 1 resources, 2 messages, 3 find, 4 groups, 5 news */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private int mSearchFrom = 1;

    /**
     * Kept as fields so the click handlers can map a grid position back to its keyword string;
     * both are created only in onTaskLoaded.
     */
    private AfListAdapter<String> mHotTagAdapter;
    private AfListAdapter<String> mHistoryAdapter;

    @BindViewCreated
    private void onCreate() {
        // The bar's text is forwarded without checks; FindGroupFragment and
        // HomeSearchResultFragment show their prompt state when it is empty.
        mSearchLayout.setOnSearchClickListener(view -> openResultFragment(mSearchLayout.getQueryText()));
    }

    @Override
    public SearchKey onTaskLoading() throws Exception {
        // The same source number goes to the server, so the keywords belong to the screen the
        // search was opened from.
        return $.requireBody($.service3.getSearchKey(mSearchFrom).execute()).parser();
    }

    @Override
    public void onTaskLoaded(SearchKey body) {
        // Assigning inside setAdapter keeps each field and its grid's adapter the same object,
        // which the click handlers rely on.
        mGvHotTag.setAdapter(mHotTagAdapter = new SearchKeyAdapter(body.HotSearchKeys));
        mGvHistory.setAdapter(mHistoryAdapter = new SearchKeyAdapter(body.LastSearchKeys));
    }

    @BindItemClick(R.id.ffs_grid_hotag)
    public void onHotTagItemClick(AdapterView<?> parent, View view, int position, long id) {
        openResultFragment(mHotTagAdapter.get(position));
    }

    @BindItemClick(R.id.ffs_grid_history)
    public void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        openResultFragment(mHistoryAdapter.get(position));
    }

    /**
     * Values outside 1 to 5 match no branch, so nothing opens. Source 3 goes to
     * HomeSearchResultFragment and 4 to FindGroupFragment, and every target receives the query
     * under the same EXTRA_DATA key.
     */
    private void openResultFragment(String queryText) {
        if (mSearchFrom == 1) {
            startFragment(MineResourceSearchResultFragment.class, "EXTRA_DATA", queryText);
        } else if (mSearchFrom == 2) {
            startFragment(IndexMessageFragment.IndexMessageFindFragment.class, "EXTRA_DATA", queryText);
        } else if (mSearchFrom == 3) {
            startFragment(HomeSearchResultFragment.class, "EXTRA_DATA", queryText);
        } else if (mSearchFrom == 4) {
            startFragment(FindGroupFragment.class, "EXTRA_DATA", queryText);
        } else if (mSearchFrom == 5) {
            startFragment(NewsSearchResultFragment.class, "EXTRA_DATA", queryText);
        }
    }

    /**
     * Static, so it keeps no reference to the fragment; it only renders each keyword string as
     * text.
     */
    private static class SearchKeyAdapter extends AfListAdapter<String> {

        SearchKeyAdapter(List<String> items) {
            super(items);
        }

        @Override
        public ItemViewer<String> newItemViewer(int type) {
            return new ItemViewer<String>() {
                @Override
                public void onBinding(View view, String item, int position) {
                    $.query(view).text(item);
                }

                @Override
                public View onCreateView(Context context, ViewGroup parent) {
                    // Each cell is a bare TextView made in code, so the grids need no item layout;
                    // text colour and size come from shared resources.
                    return $.query(new TextView(context))
                            .padding(15f, 10f, 15f, 10f)
                            .textColorId(com.valnora.R.color.colorTextContent)
                            .textSizeId(com.valnora.R.dimen.dimenTextContent)
                            .view();
                }
            };
        }
    }
}
