/*
 * Lists attendance records for one sign period of a group, with one row per member. The group and
 * the sign period arrive as the extras EXTRA_DATA and EXTRA_DEPUTY. Their ids drive the single
 * request in onTaskLoadList, and the sign period's name and time range form the toolbar title.
 * Each row has a sign-in block and a sign-out block, taken from TimeData1 and TimeData2. Tapping a
 * clock badge opens GroupLeaveReviewFragment when that record carries a leave id.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupRandTimeInfo;
import cn.renvalor.study.model.service3.group.GroupScanSign;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;

import java.util.List;

@BindLayout(R.layout.fragment_group_attendance_detail)
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceDetailFragment extends ApItemsFragment<GroupRandTimeInfo> {

    @BindView
    private Toolbar mToolbar;
    /**
     * GroupAttendanceFlexibleFragment fills this and mScanSign when one of its sign periods is
     * tapped, using the same two extra keys. Both fields are dereferenced in onViewCreated and
     * onTaskLoadList without null checks.
     */
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra("EXTRA_DEPUTY")
    private GroupScanSign mScanSign;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The sign name is followed by its time range in 【】 brackets. For example, Name "Morning"
        // and StartEndTimeName "08:00-09:00" give "Morning【08:00-09:00】".
        String title = String.format("%s【%s】", mScanSign.Name, mScanSign.StartEndTimeName);
        mToolbar.setTitle(title);
        $((mToolbar)).query(TextView.class).textSizeId(com.valnora.R.dimen.dimenTextContent);
    }

    @Override
    public List<GroupRandTimeInfo> onTaskLoadList(Paging paging) throws Exception {
        // The paging argument is ignored, so the whole list comes from this one request keyed by
        // group id and sign id.
        return $.requireBody($.service3.queryRandTimeInfo(mGroup.Id, mScanSign.Id).execute()).parser();
    }

    @Override
    public void onItemClick(GroupRandTimeInfo info, int position) {
        // Only defers to the base class; tapping a row itself opens nothing.
        super.onItemClick(info, position);
    }

    @Override
    public ItemViewer<GroupRandTimeInfo> newItemViewer(int viewType) {
        return new AfItemViewer<GroupRandTimeInfo>(R.layout.fragment_group_attendance_detail_item) {

            @BindView(R.id.detail_item_sign_in_clock)
            private RoundTextView mTextViewInClock;
            @BindView(R.id.detail_item_sign_in_naming)
            private RoundTextView mTextViewInNaming;
            @BindView(R.id.detail_item_sign_out_clock)
            private RoundTextView mTextViewOutClock;
            @BindView(R.id.detail_item_sign_out_naming)
            private RoundTextView mTextViewOutNaming;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The listeners are attached once per viewer but read mModel when the click
                // happens. A recycled viewer therefore acts on the row bound most recently. An
                // empty or null leave id opens nothing.
                $(R.id.detail_item_sign_in_clock).clicked(v -> {
                    if (!TextUtils.isEmpty(mModel.TimeData1.LeaveApplyId)) {
                        startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.TimeData1.LeaveApplyId);
                    }
                });
                $(R.id.detail_item_sign_out_clock).clicked(v -> {
                    if (!TextUtils.isEmpty(mModel.TimeData2.LeaveApplyId)) {
                        startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.TimeData2.LeaveApplyId);
                    }
                });
            }

            @Override
            public void onBinding(GroupRandTimeInfo model, int position) {

                $(R.id.detail_item_name).text(model.Name);
                $(R.id.detail_item_avatar).avatar(model.HeadUrl);
                // The per-row time line is hidden here because the period already shows in the
                // toolbar title.
                $(R.id.detail_item_time).gone();

                // The visibility test is the same as the if below. The block is shown only when
                // sign-in is required and TimeData1 exists, and the same test keeps TimeData1 from
                // being dereferenced when null.
                $(R.id.detail_item_sign_in_lyt).visible(model.IsNeedSignIn && model.TimeData1 != null);
                if (model.IsNeedSignIn && model.TimeData1 != null) {
                    $.groupClockStatus(mTextViewInClock, model.TimeData1.ClockStatusName);
                    $.groupNamingStatus(mTextViewInNaming, model.TimeData1.NamingStatusName);
                    $(R.id.detail_item_sign_in_address).textGoneIfEmpty(model.TimeData1.ClockAddress);
                    $(R.id.detail_item_sign_in).text("签到：");
                    // A null ClockTime becomes "" so that a recycled row's previous time is
                    // overwritten instead of left behind.
                    $(R.id.detail_item_sign_in_time).text(model.TimeData1.ClockTime == null ? "" : model.TimeData1.ClockTime);
                }

                // This mirrors the sign-in block: it needs IsNeedSignOut and a non-null TimeData2,
                // and otherwise the whole sign-out layout is hidden.
                $(R.id.detail_item_sign_out_lyt).visible(model.IsNeedSignOut && model.TimeData2 != null);
                if (model.IsNeedSignOut && model.TimeData2 != null) {
                    $.groupClockStatus(mTextViewOutClock, model.TimeData2.ClockStatusName);
                    $.groupNamingStatus(mTextViewOutNaming, model.TimeData2.NamingStatusName);
                    $(R.id.detail_item_sign_out_address).textGoneIfEmpty(model.TimeData2.ClockAddress);
                    $(R.id.detail_item_sign_out).text("签退：");
                    $(R.id.detail_item_sign_out_time).text(model.TimeData2.ClockTime == null ? "" : model.TimeData2.ClockTime);
                }
            }
        };
    }
}
