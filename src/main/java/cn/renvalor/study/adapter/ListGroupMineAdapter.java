package cn.renvalor.study.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupMineItem;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.flyco.roundview.RoundTextView;
import com.szysky.customize.siv.SImageView;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Lists the user's own groups, with a badge for unread messages.
 */
public class ListGroupMineAdapter extends AfListAdapter<GroupMineItem> {

    public ListGroupMineAdapter(List<GroupMineItem> list) {
        super(list);
    }

    @Override
    public ItemViewer<GroupMineItem> newItemViewer(int position) {
        return new MineGroupItem();
    }

    @BindLayout(R.layout.item_group_find)
    public static class MineGroupItem extends AfItemViewer<GroupMineItem> {

        @BindView
        private SImageView imageView;
        @BindView(R.id.lg_join)
        private RoundTextView status;

        private Badge mBadge;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // 消息提示
            View view = $(imageView).toNext().view();
            if (view != null) {
                mBadge = new QBadgeView(getContext()).bindTarget(view);
                mBadge.setBadgeNumber(0);
            }
        }

        @Override
        public void onBinding(GroupMineItem model, int position) {
            // While there are unread messages, the title keeps a right margin of 30, clear of the
            // badge.
            $(R.id.lg_title).text(model.Name).marginRight(model.NewMsgCount > 0 ? 30f : 0f);
            $(R.id.lg_type).text(model.GroupTypeName);
            $(R.id.lg_assistant).text(model.Manager);
            $(R.id.lg_join).textGoneIfEmpty(model.DoingName);
            // The mask drops alpha to leave six hex digits. 0xFFFF9800 gives "FF9800", rendered as
            // "<font color='#FF9800'>12</font> 人".
            $(R.id.lg_status).html("<font color='#%s'>%d</font> 人", String.format("%06X", ContextCompat.getColor(getContext(), R.color.colorOrange) & 0xFFFFFF), model.MemberCount);
            // Only this exact DoingName gets the dark blue background. Null or any other value is
            // gray.
            if ("进行中".equals(model.DoingName)) {
                status.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlueDark));
            } else {
                status.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_light));
            }
            mBadge.setBadgeNumber(model.NewMsgCount);

            imageView.setImageUrls(model.HeadUrls != null ? model.HeadUrls.toArray(new String[0]) : new String[0]);
        }
    }
}
