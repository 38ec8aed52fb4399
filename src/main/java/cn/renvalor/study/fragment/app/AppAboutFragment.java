/*
 * About screen: when the view is created, it fills labels with the app title, organisation name
 * and tech line from $.label, plus the app version. In a debug build, long-pressing the logo calls
 * UmengTool.getSignature. Five quick taps on the logo open a phone-number dialog that resets a
 * user's password through $.service3. If the reset fails, the dialog reopens holding the number
 * that was typed.
 */
package cn.renvalor.study.fragment.app;

import android.support.v7.widget.Toolbar;
import android.text.InputType;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClick;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.umeng.socialize.UmengTool;

/**
 * 说明:关于
 */
@BindLayout(R.layout.fragment_app_about)
@StatusBarPaddingType(Toolbar.class)
public class AppAboutFragment extends ApFragment {

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        $(R.id.faa_label).text($.label.getAppTitle());
        $(R.id.faa_organ_name).text($.label.getOrganName());
        $(R.id.faa_organ_tech).text($.label.getOrganTech());
        $(R.id.faa_version).text("V " + App.app().getVersion());
    }

    @BindLongClick(R.id.faa_logo)
    private void onLogoLongClick() {
        if (App.app().isDebug()) {
            UmengTool.getSignature(getActivity());
        }
    }

    /**
     * Counts taps in the current burst; lastClickTime holds the previous tap's timestamp in
     * milliseconds.
     */
    private int eggClickCount = 0;
    private long lastClickTime = 0;

    /**
     * 连续快速点击 5 次打开密码重置
     */
    @BindClick(value = R.id.faa_logo, intervalTime = 0)
    public void onEggClick() {
        // Outside debug builds the gesture is ignored unless the logged-in user's id equals the
        // fixed id in this condition.
        if (!App.app().isDebug() && !"00000000-0000-0000-0000-000000000000".equals(App.app().getLoginUser().UserId)) {
            return;
        }
        long ts = System.currentTimeMillis();
        // A gap of more than 600 ms starts a new burst; for example, taps at 0, 500 and 1200 ms
        // give counts 1, 2, then 1 again.
        if (ts - lastClickTime > 600) {
            eggClickCount = 0;
        }
        // The count is cleared before the dialog opens, so a sixth quick tap starts a fresh burst
        // rather than reaching six.
        if (++eggClickCount == 5) {
            eggClickCount = 0;
            doResetPassword();
        }
        lastClickTime = ts;
    }

    /**
     * svalue optionally prefills the input; the retry path passes the number from the failed
     * attempt.
     */
    private void doResetPassword(String... svalue) {
        $.dialog(this).builder().title("密码重置")
                .inputTextHint("输入手机号")
                .inputTextType(InputType.TYPE_CLASS_PHONE)
                .inputTextValue(svalue.length > 0 ? svalue[0] : "")
                .inputText((text, s) -> {
                    // Blank or whitespace-only input shows a toast and returns false without
                    // starting the reset task.
                    if (s.trim().length() == 0) {
                        makeToastShort("手机号码不能为空");
                        return false;
                    }
                    // Runs the reset in the background behind a wait indicator, sending the
                    // trimmed number.
                    $.task().builder()
                            .wait(AppAboutFragment.this, "重置")
                            .working(() -> $.service3.resetUserPassword(s.trim()))
                            .exception(e -> doResetPassword(s))
                            .post();
                    return true;
                }).show();
    }

}
