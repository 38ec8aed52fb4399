/*
 * Lists the members of one roll-call session of a group and lets the user mark each member as
 * arrived, absent or on leave. onTaskLoadList fetches the list through one of two service calls,
 * chosen by the group's time type, and keeps the whole response in mRoomNaming.
 * onTaskLoadedRefresh then takes the selected session from ListData into mData and puts its name
 * in the toolbar. Picking a session in the popup from showMenu replaces mData and refreshes, and
 * marking a row posts the status with mData's Id before refreshing. So the status posts rely on a
 * load having set mData first.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupRoomNaming;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;

import java.util.List;
import java.util.Objects;

/**
 * 点名记录列表页
 */
@BindLayout(R.layout.fragment_group_named_classes)
@StatusBarPaddingType(Toolbar.class)
public class GroupNamedClassesFragment extends ApItemsFragment<GroupRoomNaming.Member> {

    /**
     * Whole response of the last load. MemberList becomes the rows and ListData the session
     * choices; the load task writes it, and the refresh and menu code read it.
     */
    private GroupRoomNaming mRoomNaming;
    /**
     * Session currently chosen, null until a loaded ListData marks an item selected. Its Id goes
     * into type-1 loads and into every status post.
     */
    private GroupRoomNaming.Data mData;

    /**
     * Only GroupConfig.TimeType is read from this, to choose which list call to use.
     */
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;
    /**
     * Its Id is sent with every request on this page.
     */
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;


    @Override
    public List<GroupRoomNaming.Member> onTaskLoadList(Paging paging) throws Exception {
        Integer type = mExhibition.GroupConfig.TimeType;
        // Time type 1 sends the chosen session's Id, or an empty string before any session is set;
        // for example, mData.Id 7 sends "7". Any other type uses the second call with an empty
        // string.
        if (type == 1) {
            String id = "";
            if (mData != null) {
                id = String.valueOf(mData.Id);
            }
            // The full response is stored, not just MemberList, so onTaskLoadedRefresh can read
            // ListData after the base class has shown the members.
            mRoomNaming = $.requireBody($.service3.listRoomNaming1(mGroup.Id, id).execute()).parser();
            return mRoomNaming.MemberList;
        } else {
            mRoomNaming = $.requireBody($.service3.listRoomNaming2(mGroup.Id, "").execute()).parser();
            return mRoomNaming.MemberList;
        }
    }

    @Override
    public ItemViewer<GroupRoomNaming.Member> newItemViewer(int type) {
        // The click handlers are set once per viewer and read mModel when they fire, so they act
        // on the member the row is showing at the moment of the click.
        return new AfItemViewer<GroupRoomNaming.Member>(R.layout.fragment_group_named_classes_item) {

            @BindView(R.id.named_classes_status_clock)
            private RoundTextView mTextViewClock;
            @BindView(R.id.named_classes_status_naming)
            private RoundTextView mTextViewNaming;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // Status codes sent to postRoomNaming: 1 for the arrived button, 2 for absent, 3
                // for leave.
                $(R.id.named_classes_arrived).clicked(v -> postRoomNaming(mModel, 1));
                $(R.id.named_classes_absent).clicked(v -> postRoomNaming(mModel, 2));
                $(R.id.named_classes_leave).clicked(v -> postRoomNaming(mModel, 3));
                // The clock badge opens the leave review page with this member's ApplyId.
                $(mTextViewClock).clicked(v -> startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.ApplyId));
            }

            @Override
            public void onBinding(GroupRoomNaming.Member model, int position) {
                $(R.id.named_classes_sex).text(model.Sex);
                $(R.id.named_classes_name).text(model.Name);
                $(R.id.named_classes_avatar).image(model.HeadUrl);

                $.groupClockStatus(mTextViewClock, model.ClockStatusName, model.ClockStatus);
                $.groupNamingStatus(mTextViewNaming, model.NamingStatusName);

                // Three cases: no clock status with naming enabled shows all three buttons; a
                // clock status with naming enabled hides leave and shows the other two; naming
                // disabled hides all three. Every branch sets all three buttons, so no visibility
                // is left over from an earlier binding.
                if (model.ClockStatus == null && model.IsNamingEnable) {
                    $(R.id.named_classes_absent, R.id.named_classes_arrived, R.id.named_classes_leave).visible();
                } else if (model.ClockStatus != null && model.IsNamingEnable) {
                    $(R.id.named_classes_leave).gone();
                    $(R.id.named_classes_absent, R.id.named_classes_arrived).visible();
                } else {
                    $(R.id.named_classes_absent, R.id.named_classes_arrived, R.id.named_classes_leave).gone();
                }
            }
        };
    }

    /**
     * Sends the member, the chosen session's Id and the status behind a wait dialog. On success
     * onRefresh reloads the list, so the shown statuses come back from the server, not from local
     * edits.
     */
    private void postRoomNaming(GroupRoomNaming.Member model, int status) {

        $.task().builder(this).wait(this, "提交")
                .working(() -> $.requireBody($.service3.postRoomNamingInfo(mGroup.Id, model.UserId, String.valueOf(mData.Id), status).execute()).parser())
                .success(this::onRefresh)
                .post();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupRoomNaming.Member> data) {
        super.onTaskLoadedRefresh(task, data);
        // The loop keeps the last item with IsSelected, so if several are selected the last one
        // wins. If none is selected, the title stays empty and mData keeps its previous value.
        // Example: [A unselected, B selected] gives title B and mData B.
        if (mRoomNaming != null && mRoomNaming.ListData != null && mRoomNaming.ListData.size() > 0) {
            String title = "";
            for (int i = 0; i < mRoomNaming.ListData.size(); i++) {
                GroupRoomNaming.Data item = mRoomNaming.ListData.get(i);
                if (item.IsSelected) {
                    title = item.Name;
                    mData = item;
                }
            }
            $(com.lib.umeng.R.id.toolbar_right_txt).text(title).visible().clicked(v -> showMenu(v));
        } else {
            // With no sessions the toolbar text is hidden; the click is still bound, but showMenu
            // does nothing without ListData.
            $(com.lib.umeng.R.id.toolbar_right_txt).gone().clicked(v -> showMenu(v));
        }
    }


    private void showMenu(View v) {
        if (mRoomNaming != null && mRoomNaming.ListData != null && mRoomNaming.ListData.size() > 0) {
            // Each menu item's id is its index in ListData, so the click handler maps it back with
            // get(itemId).
            PopupMenu popup = new PopupMenu(Objects.requireNonNull(getContext()), v);
            for (int i = 0; i < mRoomNaming.ListData.size(); i++) {
                GroupRoomNaming.Data item = mRoomNaming.ListData.get(i);
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, item.Name);
            }
            popup.setOnMenuItemClickListener(item -> {

                // An id outside the current ListData leaves mData unchanged, but the refresh still
                // runs.
                if (item.getItemId() < mRoomNaming.ListData.size()) {
                    mData = mRoomNaming.ListData.get(item.getItemId());
                }
                // The reload sends the new session's Id for type 1. onTaskLoadedRefresh then sets
                // mData again to whichever item the response marks selected.
                onRefresh();
                return true;
            });
            popup.show();
        }
    }
}
