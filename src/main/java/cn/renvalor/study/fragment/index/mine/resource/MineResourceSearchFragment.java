/*
 * Shows recent search keywords fetched from the service and sends a search to
 * MineResourceSearchResultFragment through the EXTRA_DATA extra, either as the text typed in the
 * title bar or as a tapped keyword. onTaskLoading fetches the keywords, and onTaskLoaded builds a
 * list adapter whose items are plain padded TextViews. The fragment itself listens for clicks on
 * the history view and reads the tapped keyword back from that adapter, so clicks depend on a load
 * having finished.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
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
@StatusContentViewId(R.id.fhs_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class MineResourceSearchFragment extends ApStatusFragment<List<String>> implements AdapterView.OnItemClickListener {

    @BindViewModule(R.id.fhs_grid_history)
    private ItemsViewer mGvHistory;

    /**
     * Assigned only in onTaskLoaded; onItemClick reads keywords by position from it, so it must be
     * the adapter currently set on mGvHistory.
     */
    private AfListAdapter<String> mHotTagAdapter;

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The query text is read when the search is clicked, not when the listener is attached.
        mSearchLayout.setOnSearchClickListener(v -> startFragment(MineResourceSearchResultFragment.class, "EXTRA_DATA", mSearchLayout
                .getQueryText()));
        mGvHistory.setOnItemClickListener(this);
    }

    @Override
    public void onTaskLoaded(List<String> keys) {
        // Each load creates a new adapter over the fresh keys and stores it in the field, keeping
        // click lookups in step with what is shown.
        mGvHistory.setAdapter(mHotTagAdapter = new AfListAdapter<String>(keys) {
            @Override
            public ItemViewer<String> newItemViewer(int position) {
                return new ItemViewer<String>() {
                    @Override
                    public void onBinding(View view, String text, int position) {
                        $.query(view).text(text);
                    }

                    @Override
                    public View onCreateView(Context context, ViewGroup container) {
                        return $.query(new TextView(context))
                                .padding(15, 10, 15, 10)
                                .textColorId(com.valnora.R.color.colorTextContent)
                                .textSizeId(com.valnora.R.dimen.dimenTextContent)
                                .view();
                    }
                };
            }
        });
    }

    @Override
    public List<String> onTaskLoading() throws Exception {
        // Only the LastSearchKeys list of the parsed response is kept; the status framework hands
        // it on to onTaskLoaded.
        return $.requireBody($.service3.getSearchKey(1).execute()).parser().LastSearchKeys;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's keys, so tapping the third cell sends the keyword at
        // index 2.
        startFragment(MineResourceSearchResultFragment.class, "EXTRA_DATA", mHotTagAdapter.get(position));
    }
}
