/*
 * Shows a group's members as an alphabetically indexed list and hands the tapped member back to
 * the caller. A caller opens it through start, which keeps the result handler in a static field;
 * onItemClick reads that field and onDestroy clears it. Members load from the service for the
 * group's Id. The adapter's set then gives each member a one-letter Index, sorts the list, inserts
 * a header row before each letter group and, for managers, puts an all-members entry on top.
 * Finally it passes the distinct indexes to the side bar, and picking one scrolls to the first row
 * with that index.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupAntUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.util.CharacterParser;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@BindLayout(R.layout.fragment_group_ant_user)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupAntUserFragment extends ApItemsFragment<GroupAntUser> {
    /**
     * 选择的成员
     */
    public static LoadSuccessHandler<GroupAntUser> mHandler;
    @InjectExtra("EXTRA_DATA")
    private GroupData.GroupConfig mGroup;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView()
    private WaveSideBar mWaveSideBar;

    /**
     * Use this to open the page: the handler must be stored before the page starts, because
     * onViewCreated finishes the page when none is set. Only one handler is held at a time, so a
     * second start replaces the first.
     */
    public static void start(Pager pager, GroupData.GroupConfig group, LoadSuccessHandler<GroupAntUser> handler) {
        mHandler = handler;
        pager.startPager(GroupAntUserFragment.class, "EXTRA_DATA", group);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        if (mHandler == null) {
            finish();
        }

        // Scrolls to the first row whose Index equals the picked letter, which is that letter's
        // header row because headers are inserted ahead of their members; an unmatched letter or a
        // non-linear layout manager does nothing.
        mWaveSideBar.setOnSelectIndexItemListener(s -> {
            LinearLayoutManager layoutManager = null;
            RecyclerView.LayoutManager manageable = mRecyclerView.getLayoutManager();
            if (manageable instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) manageable;
            } else {
                return;
            }
            for (int position = 0; position < mAdapter.size(); position++) {
                if (mAdapter.get(position).Index.equals(s)) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep the caller's handler once the page is gone.
        mHandler = null;
    }

    @Override
    public List<GroupAntUser> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listGroupAntUser(mGroup.Id).execute()).parser();
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<GroupAntUser> animated) {
        animated.setEnableAnimated(false);
    }

    @Override
    public ItemsViewerAdapter<GroupAntUser> newAdapter(Context context, List<GroupAntUser> page) {
        return mAdapter = new AfListAdapter<GroupAntUser>() {
            @Override
            public void set(List<GroupAntUser> collection) {
                // An empty load is passed through unchanged, so no headers, all-members entry or
                // side bar indexes are built for it.
                if (collection.isEmpty()) {
                    super.set(collection);
                    return;
                }

                GroupAntUser groupAllUser = null;
                CharacterParser parser = CharacterParser.getInstance();
                for (GroupAntUser user : collection) {
                    String selling = parser.getSelling(user.Name).toUpperCase();
                    // Index is the upper-cased first character of what getSelling returns for the
                    // name; an empty result falls back to Z.
                    user.Index = selling.isEmpty() ? selling : selling.substring(0, 1);
                    if (TextUtils.isEmpty(user.Index)) {
                        user.Index = "Z";
                    }
                    // A member whose UserId is the all-zero UUID text, the same text new UUID(0,
                    // 0).toString() produces below, is the group-wide entry; it is held aside and
                    // removed from the list that gets sorted.
                    if (user.UserId.equals("00000000-0000-0000-0000-000000000000")) {
                        groupAllUser = user;
                        groupAllUser.Index = "a";
                    }
                }

                List<GroupAntUser> sortMembers = new ArrayList<>(collection);
                if (groupAllUser != null) {
                    sortMembers.remove(groupAllUser);
                }

                // Collections.sort is stable, so sorting by Name and then by Index orders rows by
                // Index with names in order inside each index, e.g. Bo/B, Al/A, Bea/B becomes Al,
                // Bea, Bo.
                Collections.sort(sortMembers, (lhs, rhs) -> lhs.Name.compareTo(rhs.Name));
                Collections.sort(sortMembers, (lhs, rhs) -> lhs.Index.compareTo(rhs.Index));
                if (!sortMembers.isEmpty()) {
                    // The first header is added here because the loop below only inserts a header
                    // where the letter differs from the previous row.
                    GroupAntUser head = new GroupAntUser();
                    head.Index = sortMembers.get(0).Index;
                    sortMembers.add(0, head);
                }

                for (int index = 1; index < sortMembers.size(); index++) {
                    GroupAntUser user = sortMembers.get(index);
                    char first1 = user.Index.charAt(0);
                    char first2 = sortMembers.get(index - 1).Index.charAt(0);
                    if (first1 != first2) {
                        GroupAntUser next = new GroupAntUser();
                        next.Index = user.Index;
                        // The extra index++ steps onto the member that was shifted right, so the
                        // next pass compares the following row with that member instead of with
                        // the new header; e.g. indexes A, A, B become headA, A, A, headB, B.
                        sortMembers.add(index, next);
                        index++;
                    }
                }
                // Only managers get the all-members entry, pinned at position 0 with the star as
                // its Index; for other users a loaded all-zero member stays removed. A newly built
                // entry is named with the loaded member count, e.g. 12 members gives 所有人（12）.
                if (mGroup.IsManageRole) {
                    if (groupAllUser == null) {
                        groupAllUser = new GroupAntUser();
                        groupAllUser.UserId = new UUID(0, 0).toString();
                        groupAllUser.Name = "所有人（" + collection.size() + "）";
                    }
                    groupAllUser.Index = "⭐";
                    sortMembers.add(0, groupAllUser);
                }

                // LinkedHashSet drops repeated indexes but keeps list order, so the side bar shows
                // the star first when present and then each letter once, in sorted order.
                Set<String> indexes = new LinkedHashSet<>();
                for (GroupAntUser user : sortMembers) {
                    indexes.add(user.Index);
                }
                mWaveSideBar.setIndexItems($.query(indexes).toArrays(new String[0]));
                super.set(sortMembers);
            }

            @Override
            public int getItemViewType(int position) {
                //分组标题行没有 UserId
                return get(position).UserId == null ? 1 : 0;
            }

            @Override
            public int getViewTypeCount() {
                // Type 0 is a member row and type 1 a header row, matching the two viewers built
                // in newItemViewer.
                return 2;
            }

            @Override
            public ItemViewer<GroupAntUser> newItemViewer(int type) {
                return GroupAntUserFragment.this.newItemViewer(type);
            }
        };
    }

    @Override
    public ItemViewer<GroupAntUser> newItemViewer(int type) {
        // Header rows show only their Index; member rows show name, role and avatar.
        if (type == 1) {
            return new AfItemViewer<GroupAntUser>(R.layout.fragment_group_ant_user_group) {
                @Override
                public void onBinding(GroupAntUser data, int position) {
                    $().text(data.Index);
                }
            };
        } else {
            return new AfItemViewer<GroupAntUser>(R.layout.fragment_group_ant_user_item) {
                @Override
                public void onBinding(GroupAntUser data, int position) {
                    $(R.id.ant_user_item_name).text(data.Name);
                    $(R.id.ant_user_item_level).text(data.RoleName);
                    $(R.id.ant_user_item_avatar).avatar(data.HeadUrl);
                }
            };
        }
    }

    @Override
    public void onItemClick(GroupAntUser user, int position) {
        // Rows without a UserId, such as headers, cannot be picked; a picked member is delivered
        // to the handler and the page closes.
        if (mHandler != null && user != null && user.UserId != null) {
            mHandler.onSuccess(user);
            finish();
        }
    }
}
