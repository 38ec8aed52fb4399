/*
 * Lets a logged-in user change their password: two hold-to-reveal eye buttons switch the input
 * fields between plain and masked text, and the submit handler checks the input on the device
 * before sending a single-field update request. The old password must match the one held on the
 * App's login user, and the new one must be non-empty and different. Only after the request
 * succeeds is the user logged out, every activity finished and the login screen opened.
 */
package cn.renvalor.study.fragment.user;

import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_user_change_password)
@StatusBarPaddingType(Toolbar.class)
public class UserChangePasswordFragment extends ApFragment {

    @BindView(R.id.fucp_password)
    private EditText mEtPassword;
    @BindView(R.id.fucp_password_old)
    private EditText mEtPasswordOld;

    @BindTouch(R.id.fucp_password_eye)
    public boolean onTouchPasswordEye(View v, MotionEvent ev) {
        // While the eye is held down the field shows plain text, and on release it is masked
        // again; other actions leave the input type as it is.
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
        // Returning true consumes ACTION_DOWN, which is what makes Android deliver the later
        // ACTION_UP to this listener so the text gets masked again.
        return true;
    }

    @BindTouch(R.id.fucp_password_old_eye)
    public boolean onTouchPasswordOldEye(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            // 按下 输入可见
            case MotionEvent.ACTION_DOWN:
                mEtPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            // 松开 输入不可见
            case MotionEvent.ACTION_UP:
                mEtPasswordOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        return true;
    }

    @BindClick(R.id.fucp_submit)
    public void onSubmitClick() {
        String passwordOld = $(R.id.fucp_password_old).text();
        // The old password is compared with the password cached on the login user, so a wrong old
        // password is rejected without any network request.
        if (!TextUtils.equals(passwordOld, App.app().getLoginUser().Password)) {
            makeToastShort("原密码错误");
            return;
        }
        String password = $(R.id.fucp_password).text();
        if (TextUtils.isEmpty(password)) {
            makeToastShort("请输入密码");
            return;
        }
        // Runs after the empty check, so for example old "abc" with new "abc" gets this toast
        // rather than being sent.
        if (TextUtils.equals(passwordOld, password)) {
            makeToastShort("新密码不能与原密码相同");
            return;
        }
        // The update request runs in the task's working block, and the success block below runs
        // only after that request returns.
        $.task().builder(this).wait(this, "修改密码").working(() -> {
            return $.requireBody($.service3.updateUser("Password", password).execute()).parser();
        }).success(false, () -> {
            makeToastShort("密码已修改，请登录");
            // 修改密码后，注销并跳转到登录页
            App.app().logout();
            // Logout comes first so that UserLoginFragment does not find a logged-in user and jump
            // straight back to the main screen; finishing all activities clears the back stack
            // before the login page opens.
            $.pager().finishAllActivity();
            startFragment(UserLoginFragment.class);
        }).post();
    }
}
