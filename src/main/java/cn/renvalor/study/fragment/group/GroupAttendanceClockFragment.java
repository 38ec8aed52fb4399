/*
 * Shows one user's attendance time slots for a group on a chosen day and lets the user clock in on
 * slots that allow it. Rows load from the service by group Id, user Id and a yyyy-MM-dd query
 * date; choosing a date or clocking in successfully calls onRefresh to reload them. During setup
 * the page reads the current Wi-Fi name and checks location permission before starting location
 * updates. Each location event stores coordinates in Network and rebinds the rows. Each enabled
 * row keeps its clock display ticking once a second until the slot is disabled or the page is
 * destroyed.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListAdapter;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupWorkTime;
import cn.renvalor.study.network.Network;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

@BindLayout(R.layout.fragment_group_attendance_clock)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceClockFragment extends ApItemsFragment<GroupWorkTime> {
    /**
     * Shared by all instances; formats dates for both the query and the date label.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private LoginUser mMine = App.app().getLoginUser();

    private Date date = new Date();
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private String queryDate = format.format(date);
    /**
     * Shown on every enabled row and sent with each clock-in; it keeps the not-connected text
     * unless Wi-Fi is both enabled and connected during setup.
     */
    private String wifiName = "WIFI 未连接";

    @BindView
    private Toolbar mToolbar;
    /**
     * 位置拒绝到位置授权的转换值
     */
    private boolean mShowRational = false;
    /**
     * Set once the page is destroyed so the rows stop re-posting their clock ticks.
     */
    private boolean mDestroyed = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // This compares references, so the title names another person only when the default user
        // object was replaced.
        if (mMine != App.app().getLoginUser()) {
            mToolbar.setTitle("考勤打卡 - " + mMine.Name);
        }

        ApCommonBarBinder barBinder = new ApCommonBarBinder(this);
        // Choosing a date updates both date fields and reloads the rows for that day.
        barBinder.date(R.id.fga_action_date).bind((b, c) -> {
            date = c;
            queryDate = format.format(date);
            onRefresh();
        });
        $(R.id.fga_action_date).text(queryDate);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                ConnectivityManager connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectManager != null && connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    wifiName = wifiInfo != null ? wifiInfo.getSSID() : "[WIFI 获取失败]";
                    // The SSID may come wrapped in quotes; splitting "Office" on the quote
                    // character gives an empty first part and Office, so the second part is kept.
                    if (wifiName.startsWith("\"")) {
                        String[] split = wifiName.split("\"");
                        if (split.length > 1) {
                            wifiName = split[1];
                        }
                    }
                }
            }
        }
        // Checks location permission first; doLocation runs once it is granted, and the show
        // callbacks below handle refusals.
        doLocationWithPermissionCheck();
    }

    @Override
    public void doLocation() {
        $.location.start(this);
    }

    @Override
    public void showDeniedForLocation() {
        // A denial after the rationale dialog has been shown closes the page; a denial before it
        // asks again.
        if (mShowRational) {
            finish();
        } else {
            doLocationWithPermissionCheck();
        }
    }

    @Override
    public void showNeverAskForLocation() {
        $.dialog(this).builder().title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，请跳转到系统设置页面开启App的定位权限。")
                .button("我知道了", (d, w) -> finish()).show();
    }

    @Override
    public void showRationaleForLocation(PermissionRequest request) {
        mShowRational = true;
        $.dialog(this).builder().title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，需要授权定位权限。")
                .button("取消", (d, w) -> {
                    request.cancel();
                    finish();
                }).button("授权", (d, w) -> request.proceed()).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // Setting mDestroyed stops the rows' tick loops, and location updates are stopped along
        // with it.
        $.location.stop(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationChangedEvent event) {
        // Coordinates go into Network's static fields; the rebind refreshes each row's address
        // from Network.gpsAddress.
        Network.latitude = event.location.getLatitude();
        Network.longitude = event.location.getLongitude();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        viewer.setDivisionEnable(false);
        super.bindAdapter(viewer, adapter);
    }

    @Override
    public List<GroupWorkTime> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.getGroupWorkTimeInfo(mGroup.Id, mMine.UserId, queryDate).execute()).parser();
    }

    @Override
    public ItemViewer<GroupWorkTime> newItemViewer(int type) {
        return new GroupWorkTimeItem();
    }

    class GroupWorkTimeItem extends AfItemViewer<GroupWorkTime> implements Runnable {
        @BindView(R.id.clock_item_status_clock)
        private RoundTextView mTextViewClock;
        @BindView(R.id.clock_item_status_naming)
        private RoundTextView mTextViewNaming;
        @BindView()
        private RoundTextView mRoundBoll;

        GroupWorkTimeItem() {
            super(R.layout.fragment_group_attendance_clock_item);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            query(R.id.clock_item_status_clock).clicked(v -> {
                // The status label opens the leave review only when the slot has an ApplyId.
                if (!TextUtils.isEmpty(mModel.ApplyId)) {
                    GroupAttendanceClockFragment.this.startFragment(GroupLeaveReviewFragment.class, "EXTRA_DATA", mModel.ApplyId);
                }
            });
            query(R.id.clock_item_clock_btn).clicked(v -> {
                // Marking the slot disabled first makes run stop re-posting its tick; the refresh
                // after a successful post reloads the slots from the service.
                mModel.IsClockEnable = false;
                GroupAttendanceClockFragment.this.postGroupWorkClockInfo(mModel);
            });
        }

        @Override
        public void onBinding(GroupWorkTime data, int position) {
            // The connector lines form a timeline, with the top line hidden on the first row and
            // the bottom line on the last; e.g. with 3 rows, row 0 shows only the bottom line and
            // row 2 only the top.
            $(R.id.clock_item_line_top).visible(position > 0);
            boolean isLast = position < GroupAttendanceClockFragment.this.mAdapter.size() - 1;
            $(R.id.clock_item_line_bottom).visible(isLast);
            $(R.id.clock_item_name).text("%s %s", data.Name, data.TimeName);
            $(R.id.clock_item_time).textGoneIfEmpty(data.ClockTime);
            $(R.id.clock_item_address).textGoneIfEmpty(data.GpsAddress);
            $(R.id.clock_item_wifi).textGoneIfEmpty(data.WifiName);

            $(R.id.clock_item_clock_lyt).visible(data.IsClockEnable);
            $(R.id.clock_item_clock_name).text("%s打卡", data.Name);
            $(R.id.clock_item_clock_address).text(TextUtils.isEmpty(Network.gpsAddress) ? "[获取位置信息失败]" : Network.gpsAddress);
            $(R.id.clock_item_clock_wifi).textGoneIfEmpty(wifiName);

            $.groupClockStatus(mTextViewClock, data.ClockStatusName);
            $.groupNamingStatus(mTextViewNaming, data.NamingStatusName);

            // The round marker is blue for slots that can be clocked and uses the assistant text
            // color otherwise.
            int color = ContextCompat.getColor(getContext(), data.IsClockEnable ? R.color.colorBlueLight : R.color.colorTextAssistant);
            mRoundBoll.getDelegate().setBackgroundColor(color);
            // Starts the once-a-second clock display when the row is enabled.
            run();
        }

        @Override
        public void run() {
            // Re-posts itself every 1000 ms through $.dispatch while the slot is enabled and the
            // page is alive, showing the current time on each tick.
            if (mModel.IsClockEnable && !mDestroyed) {
                $(R.id.clock_item_clock_time).time(new Date());
                $.dispatch(this, 1000);
            }
        }

    }

    private void postGroupWorkClockInfo(GroupWorkTime item) {
        // Sends the slot's TimeNo with the Wi-Fi name read during setup; on success the list is
        // reloaded.
        $.task().builder(this).wait(this, "提交")
                .working(() -> $.requireBody($.service3.postGroupWorkClockInfo(mGroup.Id, item.TimeNo, wifiName).execute()).parser())
                .success(() -> {
                    onRefresh();
                }).post();
    }
}
