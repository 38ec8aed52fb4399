/*
 * Lists every member of a group in one page, with the group's name as the toolbar title. A tap
 * opens GroupMemberEvaluateFragment, passing the member and the group data, but only for managers
 * of groups that define check types and never for the logged-in user. In debug builds a long press
 * opens it without those checks.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupMemberAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@ItemsSinglePage
@BindLayout(R.layout.fragment_group_member)
@StatusBarPaddingType(Toolbar.class)
public class GroupMemberFragment extends ApItemsFragment<GroupMemberItem> {

    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mGroup.Name);
    }

    @Override
    public List<GroupMemberItem> onTaskLoadList(Paging paging) throws Exception {
        // Paging is ignored; the whole member list comes back in one request, which matches the
        // single-page annotation.
        return $.requireBody($.service3.listGroupMember(mGroup.Id).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<GroupMemberItem> newAdapter(Context context, List<GroupMemberItem> paging) {
        // The adapter also receives the group config so each row can reflect it.
        return new ListGroupMemberAdapter(paging, mExhibition.GroupConfig);
    }

    @Override
    public void onItemClick(GroupMemberItem item, int position) {
        GroupData.GroupConfig config = mExhibition.GroupConfig;
        // All three conditions must hold: a manager role, at least one check type, and a member
        // who is not the current login user.
        if (config.IsManageRole && config.CheckTypeNames != null && config.CheckTypeNames.size() > 0
                && !TextUtils.equals(item.UserId, App.app().getLoginUser().UserId)) {
            startFragment(GroupMemberEvaluateFragment.class,
                    "EXTRA_DATA", item, "EXTRA_DEPUTY", mExhibition);
        }
    }

    @Override
    public boolean onItemLongClick(GroupMemberItem item, int position) {
        // The debug shortcut skips the role and type checks but still falls through to the default
        // long-click result.
        if (App.app().isDebug()){
            startFragment(GroupMemberEvaluateFragment.class,
                    "EXTRA_DATA", item, "EXTRA_DEPUTY", mExhibition);
        }
        return super.onItemLongClick(item, position);
    }
}
