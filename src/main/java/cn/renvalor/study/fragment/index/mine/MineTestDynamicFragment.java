/*
 * Lists tests with live counts and opens the detail page for the one tapped. ApItemsFragment calls
 * onTaskLoadList for the data and newItemViewer for each row. The tapped item is passed on as
 * EXTRA_DATA, which the detail page reads to get its Id.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestItem;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

/**
 * 测试动向界面
 */
@BindLayout(R.layout.fragment_mine_test_dynamic)
@StatusBarPaddingType(Toolbar.class)
public class MineTestDynamicFragment extends ApItemsFragment<DynamicTestItem> {

    @Override
    public List<DynamicTestItem> onTaskLoadList(Paging paging) throws Exception {
        // The paging argument is ignored, so every load fetches the whole list.
        return $.requireBody($.service3.listDynamicTest().execute()).parser();
    }

    @Override
    public ItemViewer<DynamicTestItem> newItemViewer(int viewType) {
        return new AfItemViewer<DynamicTestItem>(R.layout.fragment_mine_test_dynamic_item) {
            @Override
            public void onBinding(DynamicTestItem data, int position) {
                $(R.id.dynamic_item_title).text(data.Title);
                // The batch, room and person counts are integers shown with %d in orange after
                // their labels.
                $(R.id.dynamic_item_batch).html("批次：<font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, data.BatchCount);
                $(R.id.dynamic_item_room).html("考场：<font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, data.RoomCount);
                $(R.id.dynamic_item_person).html("人数：<font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, data.PersonCount);
            }
        };
    }

    @Override
    public void onItemClick(DynamicTestItem data, int position) {
        // Passes the item itself as the extra that MineTestDynamicDetailFragment injects into
        // mTestItem.
        startFragment(MineTestDynamicDetailFragment.class, "EXTRA_DATA", data);
    }
}
