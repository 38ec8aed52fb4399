/*
 * Lists the user's notes as a searchable paged list, optionally prefilled with a query passed as
 * EXTRA_DATA, and opens a note's attached resource on tap.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNoteMineAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.NoteMine;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_notes)
@StatusBarPaddingType(Toolbar.class)
public class MineNotesFragment extends ApItemsFragment<NoteMine> {

    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setQueryText(mQueryText);
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public List<NoteMine> onTaskLoadList(Paging paging) throws Exception {
        // Each page request sends the current query, so paging stays within the last search.
        return $.requireBody(
                $.service3.listMyNote(mQueryText, ServicePage.from(paging)).execute()
        ).parser();
    }

    @Override
    public ItemViewer<NoteMine> newItemViewer(int viewType) {
        return new ListNoteMineAdapter.NoteItem();
    }

    @Override
    public void onItemClick(NoteMine item, int position) {
        if (item.Attachment != null && !TextUtils.isEmpty(item.Attachment.ResId)) {
            // IsFree is forced to true on the attachment before opening, so the pager receives it
            // as free. Items with no attachment or no ResId only show a toast.
            item.Attachment.IsFree = true;
            item.Attachment.startPager(this);
        } else {
            makeToastShort("缺少资源ID，无法跳转，请联系服务接口开发人员");
        }
    }
}
