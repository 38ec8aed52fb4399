/*
 * Shows group members. The adapter passes the group configuration it was given to every
 * GroupMemberViewer it creates. Each binding sets the role, avatar, last message and name. It
 * shows the assess control only for managers viewing others, and leaves room on the name for the
 * role label. Tapping the phone view dials the bound member's number.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;

import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberItem;
import cn.renvalor.study.util.AfSkipActivity;

import com.andframe.$;
import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ListGroupMemberAdapter extends AfListAdapter<GroupMemberItem> {

    /**
     * This config is shared as-is with every viewer, so its manager flag and check types apply to
     * every row.
     */
    private GroupData.GroupConfig config;

    public ListGroupMemberAdapter(List<GroupMemberItem> models, GroupData.GroupConfig config) {
        super(models);
        this.config = config;
    }

    @Override
    public ItemViewer<GroupMemberItem> newItemViewer(int i) {
        return new GroupMemberViewer(config);
    }

    @BindLayout(R.layout.item_group_member)
    public static class GroupMemberViewer extends AfItemViewer<GroupMemberItem> {

        private GroupData.GroupConfig config;

        GroupMemberViewer(GroupData.GroupConfig config) {
            this.config = config;
        }

        @Override
        public void onBinding(GroupMemberItem model, int position) {
            // The role text is set before measuring. The measured width w is then used below to
            // keep the name clear of the role label.
            int w = $(R.id.lgm_role)
                    .textGoneIfEmpty(model.RoleName)
                    .measure().x;
            $(R.id.lgm_avatar).avatar(model.HeadUrl);
            $(R.id.lgm_assistant).textGoneIfEmpty(model.LastMsg);
            // Assess shows only when the config is a manager role, at least one check type exists,
            // and the member is not the logged-in user.
            $(R.id.lgm_assess).visible(config.IsManageRole
                    && config.CheckTypeNames != null && config.CheckTypeNames.size() > 0
                    && !TextUtils.equals(model.UserId, App.app().getLoginUser().UserId));
            // When a role is present, the name's right margin is the role width plus 5dp. For
            // example, a 40px role at density 2 gives 40 + 10 = 50px. Without a role the margin is
            // 0.
            $(R.id.lgm_name).html("<strong>%s</strong><small>%s<small>", model.Name, TextUtils.isEmpty(model.TeacherInfo) ? "" : model.TeacherInfo)
                    .marginRight(TextUtils.isEmpty(model.RoleName) ? 0 : w + AfDensity.dp2px(5));
        }

        /**
         * The click uses the currently bound mModel. An empty MobileCode does nothing, and any
         * exception from the call is caught and shown as a short toast about missing permission or
         * a missing dialer.
         */
        @BindClick(R.id.lgm_phone)
        public void onPhoneClick() {
            try {
                if (!TextUtils.isEmpty(mModel.MobileCode)) {
                    AfSkipActivity.call(getContext(), mModel.MobileCode);
                }
            } catch (Exception e) {
                $.toast(this).makeToastShort("权限不足或者找不到拨号页面", e);
            }
        }
    }
}
