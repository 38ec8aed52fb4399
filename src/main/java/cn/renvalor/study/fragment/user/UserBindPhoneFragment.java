/*
 * Lets the signed-in user change the account's bound mobile number. A verification code may be
 * requested only for a valid number that differs from the current MobileCode. A successful request
 * starts a 60-second countdown on the button, run by a Runnable that reschedules itself.
 * Submitting needs both the number and the code. It updates the user's MobileCode field on the
 * server, fires UserBindPhoneEvent with the new number and closes the page.
 */
package cn.renvalor.study.fragment.user;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.user.UserBindPhoneEvent;
import cn.renvalor.study.model.service.user.UserInfo;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.task.AfDispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_user_bind_phone)
@StatusBarPaddingType(Toolbar.class)
public class UserBindPhoneFragment extends ApFragment {

    private static final int VERIFY_CODE_TIME = 60;

    /**
     * The user info is read once, when the fragment is constructed, so MobileCode is the value
     * from that moment.
     */
    private UserInfo mUser = App.app().getUserInfo();

    private String mLastSendToPhone;
    private String mVerifyBtnText;
    /**
     * Seconds left before another code may be requested. Any value above 0 blocks resending.
     */
    private int mVerifyCodeResendTime;

    @BindView(R.id.bind_mobile_verify_get)
    private RoundTextView mTvVerifyGet;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Saves the button's original label so the countdown can restore it.
        mVerifyBtnText = $(R.id.bind_mobile_verify_get).text();
    }

    @BindClick(R.id.bind_mobile_verify_get)
    public void onGetVerifyClick() {

        String to = $(R.id.bind_mobile_phone).text();
        // Requires 11 digits starting with 1 and a second digit of 3, 4, 5, 7, 8 or 9, e.g.
        // 15912345678 passes.
        if (!to.matches("1[345789]\\d{9}")) {
            makeToastShort("请输入正确的手机号码");
            return;
        }

        // Rebinding the same number is refused before any request is sent.
        if (TextUtils.equals(to, mUser.MobileCode)) {
            makeToastShort("手机号码不能与原手机号码一致");
            return;
        }

        if (mVerifyCodeResendTime > 0) {
            return;
        }
        mLastSendToPhone = to;

        $.task().builder(this).wait(this, "获取验证码")
                .working(() -> $.requireBody($.service3.verify(to, 3).execute()).parser())
                .success(false, new Runnable() {
                    @Override
                    public void run() {
                        makeToastShort("发送验证码成功，请注意查收");
                        // The counter is set before the first tick, which shows 60 and decrements.
                        // Later ticks follow every 1000 ms until 0 restores the label and the
                        // green background.
                        mVerifyCodeResendTime = VERIFY_CODE_TIME;
                        AfDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                // Ends the countdown once the fragment has lost its host or
                                // context or has been recycled, so no view is touched after that.
                                if (getHost() != null && getContext() != null && !isRecycled()) {
                                    if (mVerifyCodeResendTime > 0) {
                                        $(mTvVerifyGet).text(mVerifyCodeResendTime + "秒后重新获取验证码");
                                        mTvVerifyGet.getDelegate().setBackgroundColor(getResources().getColor(com.valnora.R.color.gray));
                                        mVerifyCodeResendTime--;
                                        AfDispatcher.dispatch(this, 1000);
                                    } else {
                                        $(mTvVerifyGet).text(mVerifyBtnText);
                                        mTvVerifyGet.getDelegate().setBackgroundColor(getResources().getColor(com.valnora.R.color.colorGreen));
                                    }
                                }
                            }
                        });
                    }
                }).post();
    }

    @BindClick(R.id.bind_mobile_submit)
    public void onSubmitClick() {

        String phone = $(R.id.bind_mobile_phone).text();
        String verify = $(R.id.bind_mobile_verify).text();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verify) ) {
            makeToastShort("请先填写绑定信息");
            return;
        }

        $.task().builder(this).wait(this, "绑定")
                .working(() -> $.requireBody($.service3.updateUser("MobileCode", phone, verify).execute()).parser())
                .success(false, () -> {
                    makeToastShort("恭喜你绑定成功！");
                    postEvent(new UserBindPhoneEvent(phone));
                    finish();
                }).post();

    }
}
