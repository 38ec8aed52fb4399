/*
 * Lists a group's chat messages under a drop-down menu that filters by type, member and time
 * range. The status layout is captured when its manager is created and detached in onViewCreated
 * with the three filter lists. After the first refresh that holds a response, those views are
 * handed to DropDownMenu: the lists as popups and the status layout as the content. A filter pick
 * updates one of three query fields and reloads, and each load overwrites mGroupMsg, from which
 * the click handler reads types and members.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDropDownMenuAdapter;
import cn.renvalor.study.adapter.ListGroupMessageAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberMsg;
import cn.renvalor.study.model.service3.group.GroupMessage;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.yyydjk.library.DropDownMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 圈子聊天回顾
 */
@BindLayout(R.layout.fragment_group_message_review)
@StatusBarPaddingType(Toolbar.class)
public class GroupMessageReviewFragment extends ApItemsFragment<GroupMessage> {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;

    @BindView
    private DropDownMenu mDropDownMenu;
    @BindView
    private RecyclerView mRecyclerView;
    @BindViewModule(R.id.fgmr_recycler_type)
    private ItemsViewer mItemsType;
    @BindViewModule(R.id.fgmr_recycler_member)
    private ItemsViewer mItemsMember;
    @BindViewModule(R.id.fgmr_recycler_time)
    private ItemsViewer mItemsTime;

    private GroupMemberMsg mGroupMsg;
    private ViewGroup mStatusLayout;
    private ListDropDownMenuAdapter mAdapterType;
    private ListDropDownMenuAdapter mAdapterMember;
    private ListDropDownMenuAdapter mAdapterTime;

    /**
     * All three filters start empty and are sent unchanged with every query until a menu pick
     * replaces them.
     */
    private String mTypeCode = "";
    private String mUserId = "";
    private String mQueryDate = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        //detach these views from their parents so the drop down menu can host them later
        $(mStatusLayout).breakView();
        $(mItemsType.getItemsView()).breakView();
        $(mItemsMember.getItemsView()).breakView();
        $(mItemsTime.getItemsView()).breakView();
    }

    @Override
    public StatusLayoutManager newStatusLayoutManager(Context context) {
        StatusLayoutManager manager = super.newStatusLayoutManager(context);
        // The status layout is kept so it can later become the drop-down menu's content view.
        mStatusLayout = manager.getLayout();
        return manager;
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        RefreshLayoutManager manager = super.newRefreshLayoutManager(context);
        ViewGroup refreshLayout = manager.getLayout();
        // Refresh and load-more limits are judged from mRecyclerView instead of the content view
        // the layout passes in, because the list sits inside the drop-down menu.
        if (refreshLayout instanceof SmartRefreshLayout) {
            ((SmartRefreshLayout)refreshLayout).setScrollBoundaryDecider(new ScrollBoundaryDeciderAdapter(){
                @Override
                public boolean canRefresh(View content) {
                    return super.canRefresh(mRecyclerView);
                }
                @Override
                public boolean canLoadMore(View content) {
                    return super.canLoadMore(mRecyclerView);
                }
            });
        }
        return manager;
    }

    @Override
    public void initRefreshAndStatusManager(View status, View refresh) {
        // The given views are ignored; the menu and the recycler view are used instead.
        super.initRefreshAndStatusManager(mDropDownMenu, mRecyclerView);
    }

    @Override
    public List<GroupMessage> onTaskLoadList(Paging paging) throws Exception {
        // The full response is kept because the menus and click handler need its type and member
        // lists; only MsgList feeds the items.
        mGroupMsg = $.requireBody($.service3.queryGroupMemberMsg(
                mGroup.Id, mTypeCode, mUserId, mQueryDate, ServicePage.from(paging)
        ).execute()).parser();
        return mGroupMsg.MsgList;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<GroupMessage> paginationList) {
        super.onTaskLoadedRefresh(paging, paginationList);
        // The null check on mAdapterType ensures the menus are built once, on the first refresh
        // that has a response.
        if (mGroupMsg != null && mAdapterType == null) {

            List<String> typeNames = $.query(mGroupMsg.MsgTypeList).map(item -> item.Name).toList();
            List<String> timeTypes = Arrays.asList("最近三月", "最近一月", "最近10天", "最近3天", "今天");
            List<String> memberTypes = new ArrayList<>(Arrays.asList("不限", "一半成员"));
            // Headers, popups and lists line up by index: type, member, time. The time header
            // matches the first time option.
            List<String> headers = new ArrayList<>(Arrays.asList("全部类别", "全部组员", "最近三月"));
            List<View> popupViews = new ArrayList<>(Arrays.asList(
                    mItemsType.getItemsView(), mItemsMember.getItemsView(), mItemsTime.getItemsView()));

            // Managers with members get one option per member name, so a menu position maps
            // straight to MemberList. Otherwise the member header and popup are removed together,
            // keeping the two lists the same length.
            if (mExhibition.GroupConfig.IsManageRole && mGroupMsg.MemberList != null && mGroupMsg.MemberList.size() != 0) {
                memberTypes.clear();
                memberTypes.addAll($.query(mGroupMsg.MemberList).map(item -> item.Name));
            } else {
                headers.remove(1);
                popupViews.remove(1);
            }

            mAdapterType = new ListDropDownMenuAdapter(typeNames);
            mAdapterTime = new ListDropDownMenuAdapter(timeTypes);
            mAdapterMember = new ListDropDownMenuAdapter(memberTypes);

            mItemsType.setOnItemClickListener(this);
            mItemsTime.setOnItemClickListener(this);
            mItemsMember.setOnItemClickListener(this);

            mItemsType.setAdapter(mAdapterType);
            mItemsTime.setAdapter(mAdapterTime);
            mItemsMember.setAdapter(mAdapterMember);

            //init dropDownView
            mDropDownMenu.setDropDownMenu(headers, popupViews, mStatusLayout);
            //init popup textView padding
            with(mDropDownMenu).query(TextView.class).padding(5f);
        }
    }

    @Override
    public ItemsViewerAdapter<GroupMessage> newAdapter(Context context, List<GroupMessage> paging) {
        return new ListGroupMessageAdapter(paging);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup that was clicked is told apart by the clicked row's parent view.
        if (view.getParent() == mItemsType.getItemsView()) {
            mAdapterType.onItemClick(position);
            mDropDownMenu.setTabText(mAdapterType.get(position));
            mDropDownMenu.closeMenu();
            // Type positions match MsgTypeList because the names were mapped from it in order.
            mTypeCode = String.valueOf(mGroupMsg.MsgTypeList.get(position).ChatType);
            showProgress();
            onRefresh();
        } else if (view.getParent() == mItemsMember.getItemsView()) {
            mAdapterMember.onItemClick(position);
            mDropDownMenu.setTabText(mAdapterMember.get(position));
            mDropDownMenu.closeMenu();
            mUserId = mGroupMsg.MemberList.get(position).UserId;
            showProgress();
            onRefresh();
        } else if (view.getParent() == mItemsTime.getItemsView()) {
            mAdapterTime.onItemClick(position);
            mDropDownMenu.setTabText(mAdapterTime.get(position));
            mDropDownMenu.closeMenu();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Position 0 resets the date to its initial empty value.
            if (position == 0){
                mQueryDate = "";
            } else if (position == 1){
                // Subtracts 29 × 86,400 = 2,505,600 seconds from the rounded current date, giving
                // a 30-day window that includes today.
                mQueryDate = format.format(new Date((AfDateFormat.roundDate(new Date()).getTime() / 1000L - 29L * 24 * 3600) * 1000L));
            } else if (position == 2){
                // Nine days back gives a 10-day window that includes today.
                mQueryDate = format.format(new Date(AfDateFormat.roundDate(new Date()).getTime() - 9L * 24 * 3600 * 1000));
            } else if (position == 3){
                // 2 × 24 × 3600 × 1000 = 172,800,000 ms, which fits in an int, so there is no
                // overflow despite the int arithmetic.
                mQueryDate = format.format(new Date(AfDateFormat.roundDate(new Date()).getTime() - 2 * 24 * 3600 * 1000));
            } else if (position == 4){
                mQueryDate = format.format(new Date(AfDateFormat.roundDate(new Date()).getTime()));
            }
            showProgress();
            onRefresh();
        } else {
            // Clicks that come from none of the three filter lists go to the message list's
            // default handling.
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(GroupMessage item, int position) {
        return super.onItemLongClick(item, position);
    }
}
