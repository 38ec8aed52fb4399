/*
 * Shows one member's group attendance records as a single-page list with up to six dynamic status
 * columns. onViewCreated picks the member, either the deputy extra or the logged-in user, and
 * wires a date picker; each date pick or member pick calls onRefresh. onTaskLoadList fetches
 * GroupWorkTimeInfo into mTimeInfo, which is shared state: its Titles decide which header columns
 * and row cells appear, and its MemberList feeds the member popup. Rows open the clock-in detail,
 * and cells that carry a leave id open the leave review.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupWorkTimeInfo;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsFooter;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindClick;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.feature.AfJsoner;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@BindLayout(R.layout.fragment_group_attendance)
@StatusBarPaddingType(Toolbar.class)
@ItemsFooter(R.id.fga_footer)
@ItemsHeader(R.id.fga_header)
@ItemsSinglePage
public class GroupAttendancePersonalFragment extends ApItemsFragment<GroupWorkTimeInfo.Data> {

    /**
     * Static, so every instance shares it; the English locale keeps the digits ASCII in the query
     * string.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private GroupWorkTimeInfo.Member mMember;

    /**
     * Latest response, set on each load; null until the first load finishes, which is why every
     * reader checks it.
     */
    private GroupWorkTimeInfo mTimeInfo;

    private Date date = new Date();
    /**
     * Stays empty until the user picks a date; onTaskLoadedRefresh treats empty as "no date
     * chosen" and skips the placeholder row.
     */
    private String queryDate = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The date picker starts at today, and each pick rebuilds queryDate before reloading so
        // the request carries the chosen day.
        new ApCommonBarBinder(this).date(R.id.fga_action_member).value(date)
            .bind((b, d) -> {
                date = d;
                queryDate = format.format(date);
                onRefresh();
            });
        $(R.id.fga_action_member).text("最近三个月");
        // Without a deputy extra the personal record of the login user is shown, cloned into a
        // Member so mMember.UserId is never null in onTaskLoadList; the member label stays hidden
        // until a response brings a member list.
        if (mMember == null) {
            $(R.id.fga_action_date).gone();
            mMember = AfJsoner.clone(App.app().getLoginUser(), GroupWorkTimeInfo.Member.class);
        } else {
            $(R.id.fga_action_date).text(mMember.Name);
        }
        $(R.id.fga_footer).html("这类 <font color='#%s'>请假</font> 可点击查看请假详情", R.color.colorOrange);
    }

    /**
     * Does nothing until a load has produced a non-empty MemberList.
     */
    @BindClick(2131231233)
    private void onActionMemberClick(View view) {
        if (mTimeInfo != null && mTimeInfo.MemberList != null && mTimeInfo.MemberList.size() > 0) {
            PopupMenu menu = new PopupMenu(Objects.requireNonNull(getContext()), view);
            for (int i = 0; i < mTimeInfo.MemberList.size(); i++) {
                GroupWorkTimeInfo.Member member = mTimeInfo.MemberList.get(i);
                // Menu item ids are list indexes, so the listener maps an id straight back to a
                // member.
                menu.getMenu().add(0, i, 0, member.Name);
            }
            menu.setOnMenuItemClickListener(item -> {
                // The bound keeps a stale id from indexing past a list that changed; out of range,
                // the current member is kept and the page still reloads.
                if (item.getItemId() < mTimeInfo.MemberList.size()) {
                    mMember = mTimeInfo.MemberList.get(item.getItemId());
                }
                $(R.id.fga_action_date).text(mMember.Name);
                onRefresh();
                return true;
            });
            menu.show();
        }
    }


    @Override
    public void bindAdapter(ItemsViewer items, ListAdapter adapter) {
        // 设置不显示最后分割线
        items.setDrawEndDivider(false);
        // Divider setting must be applied before super binds the adapter.
        super.bindAdapter(items, adapter);
    }

    @Override
    public List<GroupWorkTimeInfo.Data> onTaskLoadList(Paging paging) throws Exception {
        // Runs on the paging task's worker; needs mGroup from the extras and mMember from
        // onViewCreated, and overwrites mTimeInfo before the refresh callback reads it.
        mTimeInfo = $.requireBody($.service3
                .queryWorkTimeInfo2(mGroup.Id, queryDate, mMember.UserId).execute()).parser();
        return mTimeInfo.Datas;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupWorkTimeInfo.Data> datas) {
        // When a date was chosen but nothing came back, one placeholder row named after that date
        // is shown. Its six TimeData are null, so onBinding hides its review button and renders
        // blank cells under each title; mTimeInfo.Datas is swapped so it matches the list.
        if (!"".equals(queryDate) && (datas == null || datas.size() == 0)) {
            datas = new ArrayList<>();
            datas.add(new GroupWorkTimeInfo.Data());
            datas.get(0).Name = queryDate;
            if(mTimeInfo != null){
                mTimeInfo.Datas = datas;
            }
        }
        super.onTaskLoadedRefresh(task, datas);
        // Once the response carries a member list, the member label is shown.
        if(mTimeInfo != null && mTimeInfo.MemberList != null && mTimeInfo.MemberList.size() > 0) {
            $(R.id.fga_action_date).visible();
        }
        // Header columns follow Titles by index, so with 4 titles, columns 1 to 4 get text and
        // columns 5 and 6 are hidden.
        int[] viewIds = {R.id.fga_data_1, R.id.fga_data_2, R.id.fga_data_3, R.id.fga_data_4,
                R.id.fga_data_5, R.id.fga_data_6};
        for (int i = 0; i < viewIds.length; i++) {
            int id = viewIds[i];
            if (mTimeInfo != null && mTimeInfo.Titles != null && mTimeInfo.Titles.size() > i) {
                $(id).text(mTimeInfo.Titles.get(i)).toParent().mixPrev().visible();
            } else {
                $(id).toParent().mixPrev().gone();
            }
        }
    }

    @Override
    public boolean isEmpty(List<GroupWorkTimeInfo.Data> models) {
        // Shows the empty state only when there are no rows and also no titles, so a response with
        // titles but no rows still shows the header.
        return super.isEmpty(models) && (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() == 0);
    }

    @Override
    public ItemViewer<GroupWorkTimeInfo.Data> newItemViewer(int id) {
        return new TimeInfoItem();
    }

    /**
     * Renders one Data row and handles clicks on its leave cells.
     */
    class TimeInfoItem extends AfItemViewer<GroupWorkTimeInfo.Data> implements View.OnClickListener {

        TimeInfoItem() {
            super(R.layout.fragment_group_attendance_item);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // mModel is the row bound at click time; its Name is passed along with the group and
            // member.
            query(R.id.attendance_item_review).clicked(view ->
                    startFragment(GroupAttendanceClockFragment.class, "EXTRA_DATA", mGroup,
                            "EXTRA_MAIN", mMember, "EXTRA_DEPUTY", mModel.Name));
            query(R.id.attendance_item_name).textColorId(R.color.colorTextContent);
        }

        @Override
        public void onBinding(GroupWorkTimeInfo.Data data, int index) {
            $(R.id.attendance_item_name).text(data.Name).tag(data.UserId);
            // The review button appears only if at least one of the six slots has data.
            $(R.id.attendance_item_review).gone(
                    data.TimeData1 == null && data.TimeData2 == null && data.TimeData3 == null &&
                            data.TimeData4 == null && data.TimeData5 == null && data.TimeData6 == null);
            int[] ids = {R.id.attendance_item_data_1_1, R.id.attendance_item_data_2_1,
                    R.id.attendance_item_data_3_1, R.id.attendance_item_data_4_1,
                    R.id.attendance_item_data_5_1, R.id.attendance_item_data_6_1};
            GroupWorkTimeInfo.TimeData[] model = {
                    data.TimeData1, data.TimeData2, data.TimeData3, data.TimeData4,
                    data.TimeData5, data.TimeData6
            };
            // Same index rule as the header: within Titles, a null slot becomes an empty TimeData
            // so the cell shows blank. Past Titles, null hides the cell, so columns stay aligned
            // with the header.
            for (int i = 0; i < ids.length; i++) {
                if (mTimeInfo != null && mTimeInfo.Titles != null && mTimeInfo.Titles.size() > i) {
                    bindTimeData(ids[i], model[i] == null ? new GroupWorkTimeInfo.TimeData() : model[i]);
                } else {
                    bindTimeData(ids[i], null);
                }
            }
        }

        /**
         * A null data hides the cell; otherwise the cell gets the clock status and its next
         * sibling gets the naming status.
         */
        private void bindTimeData(int id, GroupWorkTimeInfo.TimeData data) {
            if (data != null) {
                RoundTextView ta = (RoundTextView) $(id).view();
                RoundTextView tb = (RoundTextView) $(id).toNext().view();
                if (ta != null) {
                    $.groupClockStatus(ta, data.ClockStatusName);
                }
                if (tb != null) {
                    $.groupNamingStatus(tb, data.NamingStatusName);
                }
                // Only cells with a leave id are clickable, and the id rides on the tag for
                // onClick.
                $(id).clickable(data.LeaveApplyId != null).tag(data.LeaveApplyId).clicked(this)
                        .toParent().mixPrev().visible();
            } else {
                $(id).toParent().mixPrev().gone();
            }
        }

        @Override
        public void onClick(View v) {
            // A null tag fails the instanceof test and an empty id means no leave, so cells
            // without a leave id do nothing.
            if (v.getTag() instanceof String && !TextUtils.isEmpty((String) v.getTag())) {
                startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", v.getTag());
            }
        }
    }

}
