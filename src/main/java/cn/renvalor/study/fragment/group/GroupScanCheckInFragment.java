/*
 * Screen for signing in or out with a scanned QR code. It loads the code's info by qrCodeId and
 * shows a live clock, the Wi-Fi name and the GPS address. onViewCreated reads the Wi-Fi name,
 * builds titles from signFlag, starts the clock and asks for location permission. Location updates
 * arrive as LocationChangedEvent and redraw the address. submitClock sends signFlag, qrCodeId and
 * wifiName; on success it opens the success page with the result and closes this page.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.model.service3.group.SignQrcodeInfo;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApLoadFragment;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * 扫码签到/签退页
 */
@BindLayout(R.layout.fragment_group_scan_check_in)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanCheckInFragment extends ApLoadFragment<SignQrcodeInfo> implements Runnable {

    /**
     * Used both to load the code's info and in the sign submission.
     */
    @InjectExtra("EXTRA_MAIN")
    private String qrCodeId;
    /**
     * Raw flag, sent as is on submit; only its display form is converted in flagName.
     */
    @InjectExtra("EXTRA_DATA")
    private String signFlag;

    @BindView
    private Toolbar mToolbar;
    private String flagName = "签到签退";
    /**
     * Stays at this default unless a connected Wi-Fi is found, and this text is also what
     * submitClock sends.
     */
    private String wifiName = "WIFI 未连接";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        getWifiName();
        // Uses replace, not equality, so a flag containing neither token is shown as its raw text.
        flagName = signFlag.replace("SIGN-EXIT", "签退");
        flagName = flagName.replace("SIGN-ENTER", "签到");
        mToolbar.setTitle("扫码" + flagName);
        $(R.id.scan_check_clock_name).text("点击%s", flagName);
        $(R.id.scan_check_clock_btn).clicked(v -> {
            // With no GPS address yet, a dialog lets the user wait (the button has no action) or
            // submit anyway.
            if (TextUtils.isEmpty(Network.gpsAddress)) {
                $.dialog(this).builder().title("温馨提示")
                        .message("定位未成功，确定要" + flagName + "吗？")
                        .button("等待定位", null)
                        .button("立即签到", (d, w) -> submitClock()).show();
            } else {
                submitClock();
            }
        });
        // The first call starts the clock display.
        run();
        doLocationWithPermissionCheck();
    }

    @Override
    public void doLocation() {
        $.location.start(this);
    }

    /**
     * Set once the rationale has been shown. A denial after that closes the page; a denial before
     * it asks again.
     */
    private boolean mShowRational = false;

    @Override
    public void showDeniedForLocation() {
        if (mShowRational) {
            finish();
        } else {
            doLocationWithPermissionCheck();
        }
    }

    @Override
    public void showNeverAskForLocation() {
        // Permanent denial leaves only the settings route, so acknowledging the dialog closes the
        // page.
        $.dialog(this).builder().title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，请跳转到系统设置页面开启App的定位权限。")
                .button("我知道了", (d, w) -> finish()).show();
    }

    @Override
    public void showRationaleForLocation(@NonNull PermissionRequest request) {
        // Marked before the dialog appears, so a later denial goes to finish instead of asking
        // again.
        mShowRational = true;
        $.dialog(this).builder().title("获取定位授权失败")
                .message("签到打卡需要获取位置信息，需要授权定位权限。")
                .button("取消", (d, w) -> {
                    request.cancel();
                    finish();
                })
                .button("授权", (d, w) -> request.proceed())
                .show();
    }

    @Override
    public void run() {
        if (!isRecycled()) {
            $.dispatch(this, 1000);
            $(R.id.scan_check_clock_time).time(new Date());
        }
    }

    /**
     * Sets wifiName only when Wi-Fi is enabled and the Wi-Fi network is connected; otherwise the
     * default text remains. It is read once, from onViewCreated.
     */
    private void getWifiName() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo.isConnected()) {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        wifiName = info != null ? info.getSSID() : "[WIFI 获取失败]";
                        // getSSID wraps names it can decode in double quotes. Splitting on the
                        // quote takes the inner text: "\"Lab\"" splits to ["", "Lab"], giving Lab.
                        if (wifiName.startsWith("\"")) {
                            String[] splits = wifiName.split("\"");
                            if (splits.length > 1) {
                                wifiName = splits[1];
                            }
                        }
                    }
                }
            }
        }
    }

    private void submitClock() {
        // The wait dialog is labelled with flagName; on success the result and the raw flag go to
        // the success page before this page closes.
        $.task().builder().wait(this, flagName)
                .load(() -> $.service3.postRandSignInfo(signFlag, qrCodeId, wifiName))
                .loadSuccess(info -> {
                    startFragment(GroupSignSuccessFragment.class, "EXTRA_DATA", info, "EXTRA_DEPUTY", signFlag);
                    finish();
                })
                .post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in doLocation, with the same receiver.
        $.location.stop(this);
    }

    @Override
    public SignQrcodeInfo onTaskLoading() throws Exception {
        return $.service3.getSignQrcodeInfo(qrCodeId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(LocationChangedEvent event) {
        $(R.id.scan_check_address).text(Network.gpsAddress);
    }

    @Override
    public void onTaskLoaded(SignQrcodeInfo info) {
        $(R.id.scan_check_time).text(info.StartEndTimeName);
        $(R.id.scan_check_course).text(info.SignName);

        $(R.id.scan_check_wifi).text(wifiName);
        // An empty address is shown as a failure placeholder; later location events replace it.
        $(R.id.scan_check_address).text(TextUtils.isEmpty(Network.gpsAddress) ? "[获取位置信息失败]" : Network.gpsAddress);
    }
}
