package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.IndexSplashActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.user.UserLoginFragment;

import com.google.gson.JsonObject;

import org.junit.Test;

/** J01–J05: start, log in, register, complete the profile, reset the password. */
public class AccountJobsTest extends AccountFlow {

    /** J01: a saved login is reused at start; an ended session logs in again with the saved password. */
    @Test
    public void autoLoginAtStart() throws Exception {
        login("13800000001");
        String id = App.app().getLoginUser().UserId;
        App.app().login(null);          // the next start: nobody in memory, credentials saved
        server.expire(id);
        launch(IndexSplashActivity.class);
        settle(2500);
        assertEquals(IndexMainActivity.class, followStarted().getClass());
        assertTrue(server.loggedIn(id));
        assertEquals("13800000001", App.app().getUserInfo().MobileCode);
    }

    /** J01: a start while the user is still logged in goes straight to the main screen. */
    @Test
    public void startWhileLoggedIn() throws Exception {
        login("13800000001");
        launch(IndexSplashActivity.class);
        settle(2500);
        assertEquals(IndexMainActivity.class, followStarted().getClass());
    }

    /** J01 fallback: saved credentials the backend refuses lead to the login screen. */
    @Test
    public void autoLoginFallsBackToLogin() throws Exception {
        login("13800000001");
        String id = App.app().getLoginUser().UserId;
        App.app().login(null);
        server.expire(id);
        synchronized (server) {
            server.userByPhone("13800000001").addProperty("Password", "999999");
        }
        launch(IndexSplashActivity.class);
        settle(2500);
        Activity next = followStarted();
        assertNotNull(next.findViewById(R.id.ful_submit));
        assertFalse(App.app().isUserLoggedIn());
    }

    /** J02: log in with phone and password; the username is remembered. */
    @Test
    public void logIn() throws Exception {
        Activity main = login("13800000002");
        assertEquals(IndexMainActivity.class, main.getClass());
        JsonObject user = server.userByPhone("13800000002");
        assertTrue(server.loggedIn(user.get("Id").getAsString()));
        assertTrue(user.get("LoginModel").getAsString().contains("-"));
        App.app().logout();
        settle(300);
        Activity again = openLogin();
        assertEquals("13800000002", text(again, R.id.ful_username));
    }

    /** J02 checks: an empty field and a wrong password. */
    @Test
    public void logInChecks() throws Exception {
        Activity login = openLogin();
        type(login, R.id.ful_username, "13800000001");
        click(login, R.id.ful_submit);
        assertEquals("请先填写登录信息", lastToast());
        type(login, R.id.ful_password, "111111");
        click(login, R.id.ful_submit);
        toast("登录失败");
        assertFalse(App.app().isUserLoggedIn());
    }

    /** J03: register with the SMS code; the success panel shows the server's message. */
    @Test
    public void register() throws Exception {
        Activity login = openLogin();
        click(login, R.id.ful_register);
        Activity page = followStarted();
        type(page, R.id.fur_phone, "13912345678");
        click(page, R.id.fur_verify_get);
        toast("发送验证码成功");
        assertTrue(text(page, R.id.fur_verify_get).endsWith("秒后重新获取验证码"));
        type(page, R.id.fur_name, "王小明");
        type(page, R.id.fur_password, "abc123");
        type(page, R.id.fur_verify, server.smsCode("13912345678"));
        click(page, R.id.fur_submit_register);
        waitFor("success panel", () -> shown(page, R.id.fur_success_lyt));
        assertEquals("注册成功", text(page, R.id.fur_success_message));
        JsonObject user = server.userByPhone("13912345678");
        assertEquals("王小明", user.get("Name").getAsString());
        assertEquals("abc123", user.get("Password").getAsString());
    }

    /** J03 checks: the phone pattern, empty fields, the password characters, the Chinese name, a wrong code. */
    @Test
    public void registerChecks() throws Exception {
        Activity login = openLogin();
        click(login, R.id.ful_register);
        Activity page = followStarted();
        type(page, R.id.fur_phone, "12912345678");
        click(page, R.id.fur_verify_get);
        assertEquals("请输入正确的手机号码", lastToast());
        click(page, R.id.fur_submit_register);
        assertEquals("请先填写注册信息", lastToast());
        type(page, R.id.fur_name, "Tom");
        type(page, R.id.fur_password, "abc 123");
        type(page, R.id.fur_verify, "123456");
        click(page, R.id.fur_submit_register);
        assertEquals("密码含有非法字符", lastToast());
        type(page, R.id.fur_password, "abc123");
        click(page, R.id.fur_submit_register);
        assertEquals("请输入大于两个汉字的中文名", lastToast());
        type(page, R.id.fur_name, "王小明");
        click(page, R.id.fur_submit_register);
        toast("验证码错误");
        assertFalse(shown(page, R.id.fur_success_lyt));
        assertEquals(null, server.userByPhone("12912345678"));
    }

    /** J05: reset a forgotten password with the SMS code, then log in with it. */
    @Test
    public void resetForgottenPassword() throws Exception {
        Activity login = openLogin();
        click(login, R.id.ful_forget);
        Activity page = followStarted();
        type(page, R.id.fuf_mobile, "13800000003");
        click(page, R.id.fuf_verify_get);
        toast("发送验证码成功");
        type(page, R.id.fuf_verify, server.smsCode("13800000003"));
        type(page, R.id.fuf_password, "newpass1");
        click(page, R.id.fuf_submit);
        toast("密码已重置，请登录");
        assertTrue(page.isFinishing());
        assertEquals("newpass1", server.userByPhone("13800000003").get("Password").getAsString());
    }

    /** J05 checks: the phone pattern, an empty code, an empty password, a code never sent. */
    @Test
    public void resetPasswordChecks() throws Exception {
        Activity login = openLogin();
        click(login, R.id.ful_forget);
        Activity page = followStarted();
        type(page, R.id.fuf_mobile, "1380000000");
        click(page, R.id.fuf_verify_get);
        assertEquals("请输入正确的手机号码", lastToast());
        click(page, R.id.fuf_submit);
        assertEquals("请输入短信验证码", lastToast());
        type(page, R.id.fuf_verify, "123456");
        click(page, R.id.fuf_submit);
        assertEquals("请输入密码", lastToast());
        type(page, R.id.fuf_password, "newpass1");
        click(page, R.id.fuf_submit);
        toast("验证码错误");
        assertEquals("000000", server.userByPhone("13800000001").get("Password").getAsString());
    }
}
