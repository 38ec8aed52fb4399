/*
 * Lists the groups the user belongs to, page by page, and overlays each group's unread message
 * count from the app's cached MessageCount. A GroupExitEvent triggers a refresh. Tapping a group
 * opens its exhibition screen. If the group had unread messages, the tap also zeroes the count on
 * the row and in the app cache, then posts a NewGroupMsgEvent carrying the updated counts.
 */
package cn.renvalor.study.fragment.index.mine;

import android.content.Context;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupMineAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.group.GroupExitEvent;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.group.GroupMineItem;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.lib.umeng.event.NewGroupMsgEvent;
import com.lib.umeng.model.MessageCount;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_mine_group)
@StatusBarPaddingType(Toolbar.class)
public class MineGroupFragment extends ApItemsFragment<GroupMineItem> {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(GroupExitEvent event) {
        onRefresh();
    }

    @Override
    public List<GroupMineItem> onTaskLoadList(Paging paging) throws Exception {
        List<GroupMineItem> groupMineItems = $.requireBody(
                $.service3.listMyGroup(ServicePage.from(paging)).execute()
        ).parser();
        MessageCount messageCount = App.app().getMessageCount();
        // Counts are merged only when the cache, its group list and the loaded page are all
        // present. Items without an Id, or with no entry whose GroupId matches, keep whatever
        // NewMsgCount the service returned.
        if (messageCount != null && messageCount.MyGroupMsgCount != null && groupMineItems != null) {
            for (GroupMineItem item : groupMineItems) {
                if (item.Id != null) {
                    MessageCount.GroupMsgCount gmc = $.query(messageCount.MyGroupMsgCount).firstOrNull(e -> item.Id.equals(e.GroupId));
                    if (gmc != null) {
                        item.NewMsgCount = gmc.MsgCount;
                    }
                }
            }
        }
        return groupMineItems;
    }

    @Override
    public ItemsViewerAdapter<GroupMineItem> newAdapter(Context context, List<GroupMineItem> items) {
        // The adapter is also kept in mAdapter so onItemClick can redraw the list after clearing a
        // count.
        return mAdapter = new ListGroupMineAdapter(items);
    }

    @Override
    public void onItemClick(GroupMineItem item, int position) {
        startFragment(GroupExhibitionFragment.class, "EXTRA_DATA", item);
        if (item != null && item.Id != null && item.NewMsgCount > 0) {
            item.NewMsgCount = 0;
            mAdapter.notifyDataSetChanged();
            // The callback edits and returns the cached MessageCount. The event is posted only
            // when an entry for this group exists, so a count cleared on the row does not always
            // produce an event.
            App.app().updateMessageCount(messageCount -> {
                if (messageCount.MyGroupMsgCount != null) {
                    MessageCount.GroupMsgCount gmc = $.query(messageCount.MyGroupMsgCount).firstOrNull(e -> item.Id.equals(e.GroupId));
                    if (gmc != null) {
                        gmc.MsgCount = 0;
                        $.event().post(new NewGroupMsgEvent(null, messageCount, item.Id));
                    }
                }
                return messageCount;
            });
        }
    }
}
