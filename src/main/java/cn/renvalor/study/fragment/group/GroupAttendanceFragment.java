/*
 * Shows one day's attendance table for a group. onTaskLoadList fetches a GroupWorkTimeInfo for the
 * group id, the chosen date and the chosen member, and stores it in mTimeInfo. Its Datas become
 * the rows and its Titles label up to six columns. The date binder and the member popup each
 * change query state and call onRefresh, which reloads through onTaskLoadList. onTaskLoadedRefresh
 * and each row's onBinding then read mTimeInfo, so header and rows always show the same columns.
 * Cells with a leave id open the leave review; each row's review button and name open the clock
 * and personal views.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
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
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.flyco.roundview.RoundTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@BindLayout(R.layout.fragment_group_attendance)
@ItemsFooter(R.id.fga_footer)
@ItemsHeader(R.id.fga_header)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceFragment extends ApItemsFragment<GroupWorkTimeInfo.Data> {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    /**
     * Injected but not read by any method here.
     */
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;
    /**
     * This is null until the first load finishes, which is why every reader checks it and its
     * lists before use.
     */
    private GroupWorkTimeInfo mTimeInfo;
    /**
     * A synthetic "all members" choice placed first in the popup; mMember starts on it.
     */
    private GroupWorkTimeInfo.Member mAll = new GroupWorkTimeInfo.Member() {{
        Name = "全部组员";
        UserId = "";
    }};

    private GroupWorkTimeInfo.Member mMember = mAll;
    private Date date = new Date();
    /**
     * The date is formatted as year-month-day, for example four-digit year, two-digit month and
     * two-digit day joined by hyphens. queryDate keeps the result in sync with date for requests
     * and for the clock view.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private String queryDate = format.format(date);

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Picking a date updates both date and queryDate before onRefresh, so the reload queries
        // the new day.
        new ApCommonBarBinder(this).date(R.id.fga_action_date)
                .value(date).bind((binder, value) -> {
                    date = value;
                    queryDate = format.format(date);
                    onRefresh();
                }
        );
        $(R.id.fga_footer).html("这类 <font color='#%s'>请假</font> 可点击查看请假详情",com.valnora.R.color.colorOrange);
    }

    @BindClick(R.id.fga_action_member)
    private void onActionMemberClick(View view) {
        // With no member list yet, or an empty one, the selector does nothing.
        if (mTimeInfo == null || mTimeInfo.MemberList == null || mTimeInfo.MemberList.size() <= 0) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(Objects.requireNonNull(getContext()), view);
        // Menu id 100 stands for mAll, and each member gets its list index as id. The listener
        // tells them apart by id.
        popupMenu.getMenu().add(0, 100, 0, mAll.Name);
        for (int i = 0; i < mTimeInfo.MemberList.size(); i++) {
            GroupWorkTimeInfo.Member member = mTimeInfo.MemberList.get(i);
            popupMenu.getMenu().add(0, i, 0, member.Name);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 100) {
                mMember = mAll;
            }else if (item.getItemId() < mTimeInfo.MemberList.size()){
                mMember = mTimeInfo.MemberList.get(item.getItemId());
            }
            $(R.id.fga_action_member).text(mMember.Name);
            // The label changes at once, and the refresh reloads with the new mMember.UserId.
            onRefresh();
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        viewer.setDrawEndDivider(false);
        super.bindAdapter(viewer, adapter);
    }

    @Override
    public List<GroupWorkTimeInfo.Data> onTaskLoadList(Paging paging) throws Exception {
        // Paging is unused (the class is single-page). The result is kept in mTimeInfo because the
        // header, the member selector and every row read Titles and MemberList from it.
        mTimeInfo = $.requireBody($.service3.queryWorkTimeInfo1(
                mGroup.Id, queryDate, mMember.UserId).execute()).parser();
        return mTimeInfo.Datas;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<GroupWorkTimeInfo.Data> models) {
        super.onTaskLoadedRefresh(paging, models);
        // 选择组员
        if (mTimeInfo == null || mTimeInfo.MemberList == null || mTimeInfo.MemberList.size() <= 0) {
            // The member selector shows only when the response lists members, and it reflects the
            // current choice.
            $(R.id.fga_action_member).gone();
        }else {
            $(R.id.fga_action_member).visible().text(mMember.Name);
        }
        int[] dataIds = new int[]{R.id.fga_data_1,R.id.fga_data_2,R.id.fga_data_3,R.id.fga_data_4,R.id.fga_data_5,R.id.fga_data_6};
        for (int i = 0; i < dataIds.length; i++) {
            int id = dataIds[i];
            // Header slot i shows Titles[i] only while i < Titles.size(). For example, 4 titles
            // leave slots 5 and 6 hidden, matching the columns hidden in each row.
            if (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() <= i) {
                $(id).toParent().mixPrev().gone();
            }else {
                $(id).text(mTimeInfo.Titles.get(i)).toParent().mixPrev().visible();
            }
        }
    }

    @Override
    public boolean isEmpty(List<GroupWorkTimeInfo.Data> models) {
        if (super.isEmpty(models)) {
            // An empty row list counts as empty only when there are also no titles. A day with
            // column titles but no rows still shows the table.
            if (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemViewer<GroupWorkTimeInfo.Data> newItemViewer(int viewType) {
        return new TimeInfoItem();
    }

    class TimeInfoItem extends AfItemViewer<GroupWorkTimeInfo.Data> implements View.OnClickListener {

        TimeInfoItem() {
            super(R.layout.fragment_group_attendance_item);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();

            // The review button opens the clock view with the group, this row's model and the
            // currently queried date.
            query(R.id.attendance_item_review).clicked( v -> startFragment(GroupAttendanceClockFragment.class,
                    "EXTRA_DATA", mGroup, "EXTRA_MAIN", mModel, "EXTRA_DEPUTY", queryDate));
            query(R.id.attendance_item_name).clicked(v -> {
                // The personal view opens for this row's member, and finish then closes this
                // table.
                startFragment(GroupAttendancePersonalFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mModel);
                finish();
            });
        }

        @Override
        public void onBinding(GroupWorkTimeInfo.Data model, int position) {
            $(R.id.attendance_item_name).text(model.Name).tag(model.UserId);

            // The review button is hidden only when all six TimeData slots are null.
            $(R.id.attendance_item_review).gone(
                    model.TimeData1 == null && model.TimeData2 == null && model.TimeData3 == null
                            && model.TimeData4 == null && model.TimeData5 == null && model.TimeData6 == null
            );

            int[] ids = new int[]{R.id.attendance_item_data_1_1, R.id.attendance_item_data_2_1, R.id.attendance_item_data_3_1,
                    R.id.attendance_item_data_4_1, R.id.attendance_item_data_5_1, R.id.attendance_item_data_6_1};
            GroupWorkTimeInfo.TimeData[] datas = new GroupWorkTimeInfo.TimeData[]
                    {model.TimeData1, model.TimeData2, model.TimeData3, model.TimeData4, model.TimeData5, model.TimeData6};

            for (int i = 0; i < ids.length; i++) {
                if (mTimeInfo == null || mTimeInfo.Titles == null || mTimeInfo.Titles.size() <= i) {
                    // Column i is hidden when there is no title for it. A titled column with null
                    // data binds an empty TimeData, so it stays visible with blank status instead
                    // of vanishing.
                    bindTimeData(ids[i], null);
                }else {
                    bindTimeData(ids[i], datas[i] == null ? new GroupWorkTimeInfo.TimeData():datas[i]);
                }
            }
        }

        private void bindTimeData(int id, GroupWorkTimeInfo.TimeData data){
            if (data != null) {
                // Each column pairs a clock badge at id with a naming badge in the next sibling
                // view, and each is set only if found.
                RoundTextView clockView = (RoundTextView) $(id).view();
                RoundTextView namingView = (RoundTextView) $(id).toNext().view();
                if (clockView != null) {
                    $.groupClockStatus(clockView, data.ClockStatusName);
                }
                if (namingView != null) {
                    $.groupNamingStatus(namingView, data.NamingStatusName);
                }
                // The cell is clickable only with a leave id. That id is stored as the tag so that
                // onClick can open the matching leave review, and the column is made visible.
                $(id).clickable(data.LeaveApplyId != null).tag(data.LeaveApplyId).clicked(this).
                        toParent().mixPrev().visible();
            }else {
                $(id).toParent().mixPrev().gone();
            }

        }

        @Override
        public void onClick(View v) {
            // A null tag fails instanceof, and an empty id means no leave, so only cells tagged
            // with a leave id open the leave review.
            if (v.getTag() instanceof String && !TextUtils.isEmpty((String) v.getTag())) {
                startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", v.getTag());
            }
        }
    }
}
