/*
 * Registration screen. It checks the phone, name, password and verify-code fields, requests a
 * verify code, and then runs a once-per-second resend countdown on the request button. After that
 * it submits the registration and shows a success panel. The countdown field drives the button
 * label and also blocks new code requests until it reaches zero. The registration result is kept
 * so the continue button can pass the new user's id on to the next screen.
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
import cn.renvalor.study.event.user.UserResistedEvent;
import cn.renvalor.study.model.service.user.UserRegistered;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.task.AfDispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_user_register)
@StatusBarPaddingType(Toolbar.class)
public class UserRegisterFragment extends ApFragment {

    /**
     * Seconds left before another verify code may be requested; zero means a new request is
     * allowed.
     */
    int mVerifyCodeResendTime;
    private static final int VERIFY_CODE_TIME = 60;
    @BindView(R.id.fur_verify_get)
    RoundTextView mTvVerifyGet;

    private String mLastSendToPhone;

    @BindView(R.id.fur_password)
    private EditText mEtPassword;

    /**
     * Set only by a successful registration and null until then, so the continue button does
     * nothing before that.
     */
    private UserRegistered mUserRegistered;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The success panel starts hidden and is shown only after registration succeeds.
        $(R.id.fur_success_lyt).gone();
    }

    /**
     * Shows the password in plain text while pressed, hides it again on release.
     */
    @BindTouch(R.id.fur_password_switch)
    public boolean onTouch(View v, MotionEvent ev) {
        // Only press and release change the field; other actions such as move leave the current
        // input type as it is.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case MotionEvent.ACTION_UP:
                mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
        }
        // Returning true consumes the press, which lets this listener receive the later release
        // event of the same gesture.
        return true;
    }

    @BindClick(R.id.fur_login_tip)
    public void onLoginClick() {
        finish();
    }

    @BindClick(R.id.fur_verify_get)
    public void onGetVerifyClick() {
        String phone = $(R.id.fur_phone).text().trim();
        // Accepts 11 digits where the first is 1 and the second is one of 3, 4, 5, 7, 8 or 9; for
        // example 13812345678 passes and 12812345678 fails.
        if (!phone.matches("1[345789]\\d{9}")) {
            makeToastShort("请输入正确的手机号码");
            return;
        }
        // A countdown is still running, so the click is ignored without any message.
        if (mVerifyCodeResendTime > 0) {
            return;
        }
        mLastSendToPhone = phone;
        $.task().builder(this).wait(this, "获取验证码").working(() -> $.requireBody($.service3.verify(phone, 1).execute()).parser())
                .success(false, () -> {
                    makeToastShort("发送验证码成功，请注意查收");
                    // The countdown starts only after the request succeeded, so a failed send
                    // leaves the button usable at once.
                    mVerifyCodeResendTime = VERIFY_CODE_TIME;
                    AfDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            // Ticking stops once the fragment is detached or recycled, since its
                            // views and resources can no longer be used.
                            if (getHost() == null || getContext() == null || isRecycled()) {
                                return;
                            }
                            if (mVerifyCodeResendTime > 0) {
                                $(mTvVerifyGet).text(mVerifyCodeResendTime + "秒后重新获取验证码");
                                mTvVerifyGet.getDelegate().setBackgroundColor(getResources()
                                        .getColor(com.valnora.R.color.gray));
                                // Starting from 60, the label shows 60 down to 1 over 60 ticks;
                                // the tick that finds zero restores the normal label and green
                                // background and is not rescheduled.
                                mVerifyCodeResendTime--;
                                AfDispatcher.dispatch(this, 1000L);
                            } else {
                                $(mTvVerifyGet).text(R.string.forget_verify_get);
                                mTvVerifyGet.getDelegate().setBackgroundColor(getResources()
                                        .getColor(com.valnora.R.color.colorGreen));
                            }
                        }
                    });
                }).post();
    }

    @BindClick(R.id.fur_submit_register)
    public void onSubmitClick() {
        String name = $(R.id.fur_name).text().trim();
        String phone = $(R.id.fur_phone).text().trim();
        String password = $(R.id.fur_password).text().trim();
        String verify = $(R.id.fur_verify).text().trim();
        String invite = $(R.id.fur_invite).text().trim();

        // All fields except invite must be filled.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(verify)) {
            makeToastShort("请先填写注册信息");
        } else if (!password.matches("[a-z0-9A-Z_\\.\\$@]+")) {
            makeToastShort("密码含有非法字符");
        } else if (!name.matches("[\\u4e00-\\u9fa5]{2,}")) {
            makeToastShort("请输入大于两个汉字的中文名");
        } else {
            $.task().builder(this)
                    .wait(this, "注册")
                    .load(() -> $.requireBody($.service3.register(name, phone, password, verify, invite).execute()).parser())
                    .loadSuccess((result) -> {
                        mUserRegistered = result;
                        postEvent(new UserResistedEvent());
                        $(R.id.fur_success_lyt).visible();
                        // The server message line is hidden when the message is empty or null.
                        $(R.id.fur_success_message).text(result.getMsg())
                                .visible(!TextUtils.isEmpty(result.getMsg()));
                    }).post();
            showProgressDialog("正在注册...");
        }
    }

    @BindClick(R.id.fur_success_close)
    public void onSuccessLoginClick() {
        finish();
    }

    @BindClick(R.id.fur_success_continue)
    public void onSuccessContinueClick() {
        if (mUserRegistered != null) {
            // The new user's id goes to the profile screen under the "EXTRA_DATA" key, and this
            // screen closes behind it.
            startFragment(UserImproveInfoFragment.class, "EXTRA_DATA", mUserRegistered.UserId);
            finish();
        }
    }
}
