/*
 * Resets a forgotten password through SMS verification. Requesting a code checks the phone format,
 * remembers the phone in mLastSendToPhone and calls the verify service. On success it starts a
 * countdown that reposts itself through AfDispatcher once a second, greying the button and then
 * restoring its saved text and green background. Submitting sends the remembered phone, the code
 * and the new password, so a code must have been requested first for the phone to be set.
 */
package cn.renvalor.study.fragment.user;

import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.task.AfDispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_user_forget)
@StatusBarPaddingType(Toolbar.class)
public class UserForgetFragment extends ApFragment {

    /**
     * Length of the resend cooldown in seconds, counted down one step per second.
     */
    private static final int VERIFY_CODE_TIME = 60;

    @BindView(R.id.fuf_password)
    private EditText mEtPassword;
    @BindView(R.id.fuf_verify_get)
    private RoundTextView mTvVerifyGet;

    /**
     * The phone that the last code was requested for; submit uses this value rather than the
     * current field text, and it stays null until a code is requested.
     */
    private String mLastSendToPhone;
    /**
     * The button's original label, captured at view creation so the countdown can restore it when
     * it ends.
     */
    private String mVerifyBtnText;
    /**
     * Seconds left before another code may be requested; any value above zero makes
     * onGetVerifyClick return silently.
     */
    private int mVerifyCodeResendTime;

    @BindViewCreated
    private void onInit() {
        // 保存短信验证获取按钮初始文字
        mVerifyBtnText = $(R.id.fuf_verify_get).text();
    }

    @BindTouch(R.id.fuf_password_eye)
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            // 按下 输入可见
            case MotionEvent.ACTION_DOWN:
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            // 松开 输入不可见
            case MotionEvent.ACTION_UP:
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        return true;
    }

    @BindClick(R.id.fuf_verify_get)
    public void onGetVerifyClick() {
        String phone = $(R.id.fuf_mobile).text();
        // matches() tests the whole string: 11 digits, starting with 1, followed by one of 3, 4,
        // 5, 7, 8 or 9, then nine more digits.
        if (!phone.matches("1[345789]\\d{9}")) {
            makeToastShort("请输入正确的手机号码");
            return;
        }
        // The cooldown check comes after the format check, so an invalid number still gets the
        // toast during a cooldown.
        if (mVerifyCodeResendTime > 0) {
            return;
        }
        // Stored before the request is sent, so a failed send still changes the phone that submit
        // will use.
        mLastSendToPhone = phone;

        $.task().builder(this).wait(this, "获取验证码").working(() -> {
            // 调用短信发送验证码接口
            return $.requireBody($.service3.verify(phone, 2).execute()).parser();
        }).success(false,
                new Runnable() {
                    @Override
                    public void run() {
                        // 提示发送成功并开始重发倒计时
                        makeToastShort("发送验证码成功，请注意查收");
                        // The cooldown is set only on a successful send, so a failed send can be
                        // retried at once.
                        mVerifyCodeResendTime = VERIFY_CODE_TIME;
                        AfDispatcher.dispatch(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable keeps reposting itself and can outlive the
                                // fragment; returning here once it is detached or recycled also
                                // ends the chain.
                                if (getHost() == null || getContext() == null || isRecycled()) {
                                    return;
                                }
                                // Trace: starting at 60, the first run shows "60秒…" and leaves 59;
                                // the sixtieth run shows 1 and leaves 0, and the next run restores
                                // the label, so the countdown runs about 60 seconds.
                                if (mVerifyCodeResendTime > 0) {
                                    $(mTvVerifyGet).text(mVerifyCodeResendTime + "秒后重新获取验证码");
                                    mTvVerifyGet.getDelegate().setBackgroundColor(getResources().getColor(com.valnora.R.color.gray));
                                    mVerifyCodeResendTime --;
                                    // Here this is the inner runnable, so it schedules itself
                                    // again 1000 ms later.
                                    AfDispatcher.dispatch(this, 1000);
                                } else {
                                    $(mTvVerifyGet).text(mVerifyBtnText);
                                    mTvVerifyGet.getDelegate().setBackgroundColor(getResources().getColor(com.valnora.R.color.colorGreen));
                                }
                            }
                        });
                    }
                }).post();
    }

    @BindClick(R.id.fuf_submit)
    public void onSubmitClick() {
        String verify = $(R.id.fuf_verify).text();
        if (TextUtils.isEmpty(verify)) {
            makeToastShort("请输入短信验证码");
            return;
        }
        String password = $(R.id.fuf_password).text();
        if (TextUtils.isEmpty(password)) {
            makeToastShort("请输入密码");
            return;
        }
        $.task().builder(this).wait(this, "重置密码").working(() -> {
            // Uses mLastSendToPhone, not the mobile field, so the reset targets the number the
            // code was sent to.
            return $.requireBody($.service3.resetPassword(mLastSendToPhone, verify, password).execute()).parser();
        }).success(false, () -> {
            makeToastShort("密码已重置，请登录");
            finish();
        }).post();
    }

}
