/*
 * Lists every time-period record of one group. Only the group comes in through the EXTRA_DATA
 * extra, and its id is the sole request key. The layout and the row viewer follow
 * GroupAttendanceDetailFragment, with three differences: the avatar is hidden, each row shows its
 * own period, and an empty clock time hides the time view. Clock badges open
 * GroupLeaveReviewFragment when the matching TimeData has a leave id.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupRandTimeInfo;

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
public class GroupAttendanceDetailPersonFragment extends ApItemsFragment<GroupRandTimeInfo> {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    /**
     * Paging is not used: one request by group id returns the full list.
     */
    @Override
    public List<GroupRandTimeInfo> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listRandTimeInfo(mGroup.Id).execute()).parser();
    }

    @Override
    public void onItemClick(GroupRandTimeInfo info, int position) {
        // Defers to the base class only; row taps do nothing else.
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

                // The lambdas look up mModel at click time, so they follow whichever row this
                // viewer currently shows. A null or empty LeaveApplyId opens nothing.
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

                // The avatar is loaded and then hidden, so rows here show no picture.
                $(R.id.detail_item_avatar).avatar(model.HeadUrl).gone();
                $(R.id.detail_item_name).text(model.Name);
                // Each row carries its own period because rows can come from different periods.
                // The period goes into the %s inside the font tag, prefixed by a period label.
                $(R.id.detail_item_time).html("时段：<font color='#%s'>%s</font>",
                        com.valnora.R.color.colorTextAssistant, model.StartEndTimeName);

                // The sign-in block is shown only when IsNeedSignIn is true and TimeData1 is
                // non-null. The if below repeats that test before reading TimeData1's fields.
                $(R.id.detail_item_sign_in_lyt).visible(model.IsNeedSignIn && model.TimeData1 != null);
                if (model.IsNeedSignIn && model.TimeData1 != null) {
                    $.groupClockStatus(mTextViewInClock, model.TimeData1.ClockStatusName);
                    $.groupNamingStatus(mTextViewInNaming, model.TimeData1.NamingStatusName);
                    $(R.id.detail_item_sign_in_address).textGoneIfEmpty(model.TimeData1.ClockAddress);
                    $(R.id.detail_item_sign_in).text("签到：");
                    // Unlike the sign-specific list, a missing time hides this view instead of
                    // writing an empty string.
                    $(R.id.detail_item_sign_in_time).textGoneIfEmpty(model.TimeData1.ClockTime);
                }

                // Same rule for sign-out: it requires both IsNeedSignOut and TimeData2, or the
                // layout is hidden and nothing is read.
                $(R.id.detail_item_sign_out_lyt).visible(model.IsNeedSignOut && model.TimeData2 != null);
                if (model.IsNeedSignOut && model.TimeData2 != null) {
                    $.groupClockStatus(mTextViewOutClock, model.TimeData2.ClockStatusName);
                    $.groupNamingStatus(mTextViewOutNaming, model.TimeData2.NamingStatusName);
                    $(R.id.detail_item_sign_out_address).textGoneIfEmpty(model.TimeData2.ClockAddress);
                    $(R.id.detail_item_sign_out).text("签退：");
                    $(R.id.detail_item_sign_out_time).textGoneIfEmpty(model.TimeData2.ClockTime);
                }
            }
        };
    }
}
