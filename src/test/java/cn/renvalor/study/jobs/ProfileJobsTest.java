package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.renvalor.study.activity.IndexSplashActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** J04, J06–J09: the profile after registering, log out, my profile, password, mobile number. */
public class ProfileJobsTest extends AccountFlow {

    /** J04: after registering, continue to the profile: avatar, login name, name and sex. */
    @Test
    public void completeProfileAfterRegister() throws Exception {
        Activity login = openLogin();
        click(login, R.id.ful_register);
        Activity reg = followStarted();
        type(reg, R.id.fur_phone, "13912345678");
        click(reg, R.id.fur_verify_get);
        toast("发送验证码成功");
        type(reg, R.id.fur_name, "王小明");
        type(reg, R.id.fur_password, "abc123");
        type(reg, R.id.fur_verify, server.smsCode("13912345678"));
        click(reg, R.id.fur_submit_register);
        waitFor("success panel", () -> shown(reg, R.id.fur_success_lyt));
        click(reg, R.id.fur_success_continue);
        Activity page = followStarted();
        click(page, R.id.fuii_avatar_lyt);
        pickItem(1);
        answerGallery(page);
        JsonObject user = server.userByPhone("13912345678");
        waitFor("avatar", () -> user.has("HeadUrl") && user.get("HeadUrl").getAsString().matches("/files/[0-9a-f-]{36}.*"));
        click(page, R.id.fuii_username_lyt);
        inputDialog("wangxm");
        click(page, R.id.fuii_name_lyt);
        inputDialog("王晓明");
        click(page, R.id.fuii_sex_lyt);
        pickItem(0);
        waitFor("sex", () -> "男".equals(user.get("Sex").getAsString()));
        assertEquals("wangxm", user.get("LoginName").getAsString());
        assertEquals("王晓明", user.get("Name").getAsString());
        assertEquals("男", text(page, R.id.fuii_sex));
        click(page, R.id.fuii_region_lyt);
        Activity regions = followStarted();
        settle(500);
        View tree = find(regions.getWindow().getDecorView(), RecyclerView.class);
        clickText(tree, "广东省", 0);
        clickText(tree, "广州市", 0);
        clickText(tree, "荔湾区", 0);
        menu(regions, R.id.titlebar_submit);
        waitFor("region", () -> user.has("Region") && user.get("Region").getAsString().endsWith("440103"));
        assertTrue(text(page, R.id.fuii_region).contains("荔湾区"));
    }

    /** J06: log out from the profile screen; the backend ends the session and login opens. */
    @Test
    public void logOut() throws Exception {
        Activity page = openProfile("13800000001");
        click(page, R.id.fmi_to_logout);
        settle(500);
        assertFalse(App.app().isUserLoggedIn());
        assertFalse(server.loggedIn("u-0001"));
        assertTrue(page.isFinishing());
    }

    /** J07: my profile shows the backend's data; login name, sex and avatar are changed. */
    @Test
    public void editMyProfile() throws Exception {
        Activity page = openProfile("13800000001");
        JsonObject user = server.userByPhone("13800000001");
        assertEquals(user.get("Name").getAsString(), text(page, R.id.fmi_name));
        assertEquals("13800000001", text(page, R.id.fmi_mobile));
        click(page, R.id.fmi_username_lyt);
        inputDialog("zhangsan");
        click(page, R.id.fmi_sex_lyt);
        pickItem(1);
        click(page, R.id.fmi_avatar_lyt);
        pickItem(1);
        answerGallery(page);
        waitFor("avatar", () -> user.has("HeadUrl") && user.get("HeadUrl").getAsString().matches("/files/[0-9a-f-]{36}.*"));
        assertEquals("zhangsan", user.get("LoginName").getAsString());
        assertEquals("女", user.get("Sex").getAsString());
        assertEquals("zhangsan", text(page, R.id.fmi_username));
        assertEquals("女", App.app().getUserInfo().Sex);
    }

    /** J07 region: picked from the region tree; only a leaf is accepted. */
    @Test
    public void pickRegion() throws Exception {
        Activity page = openProfile("13800000001");
        click(page, R.id.fmi_region_lyt);
        Activity regions = followStarted();
        settle(500);
        View tree = find(regions.getWindow().getDecorView(), RecyclerView.class);
        clickText(tree, "广东省", 0);
        menu(regions, R.id.titlebar_submit);
        assertEquals("请选择完整的地区", lastToast());
        clickText(tree, "深圳市", 0);
        ((RecyclerView) tree).scrollToPosition(7);   // the user scrolls to Shenzhen's districts
        settle(300);
        clickText(tree, "南山区", 0);
        menu(regions, R.id.titlebar_submit);
        JsonObject user = server.userByPhone("13800000001");
        waitFor("region", () -> user.has("Region") && user.get("Region").getAsString().endsWith("440305"));
        assertTrue(App.app().getUserInfo().RegionName.contains("南山区"));
    }

    /** J07 checks: the login name's length and the person-name rule refuse the input. */
    @Test
    public void profileChecks() throws Exception {
        Activity page = openProfile("13800000001");
        click(page, R.id.fmi_username_lyt);
        inputDialog("abc");
        assertTrue(lastToast(), lastToast().contains("不能少于4"));
        inputDialog("abcdefghijklmnopq");
        assertTrue(lastToast(), lastToast().contains("不能超过16"));
        click(page, R.id.fmi_name_lyt);
        inputDialog("x1");
        assertTrue(lastToast(), lastToast().contains("真实姓名"));
        assertEquals("13800000001", server.userByPhone("13800000001").get("LoginName").getAsString());
    }

    /** J08: after an automatic login, change the password; the user is logged out and logs in with the new one. */
    @Test
    public void changePassword() throws Exception {
        login("13800000002");
        App.app().login(null);          // a new start: the splash logs in with the saved user
        launch(IndexSplashActivity.class);
        settle(2500);
        Activity page = profile(mineTab(followStarted()));
        click(page, R.id.fmi_password_lyt);
        Activity pwd = followStarted();
        type(pwd, R.id.fucp_password_old, "000000");
        type(pwd, R.id.fucp_password, "secret9");
        click(pwd, R.id.fucp_submit);
        toast("密码已修改，请登录");
        assertEquals("secret9", server.userByPhone("13800000002").get("Password").getAsString());
        assertFalse(App.app().isUserLoggedIn());
        assertNotNull(followStarted().findViewById(R.id.ful_submit));
    }

    /** J08 checks: a wrong old password, an empty new one, the same as the old one. */
    @Test
    public void changePasswordChecks() throws Exception {
        Activity page = openProfile("13800000002");
        click(page, R.id.fmi_password_lyt);
        Activity pwd = followStarted();
        type(pwd, R.id.fucp_password_old, "111111");
        click(pwd, R.id.fucp_submit);
        assertEquals("原密码错误", lastToast());
        type(pwd, R.id.fucp_password_old, "000000");
        click(pwd, R.id.fucp_submit);
        assertEquals("请输入密码", lastToast());
        type(pwd, R.id.fucp_password, "000000");
        click(pwd, R.id.fucp_submit);
        assertEquals("新密码不能与原密码相同", lastToast());
        assertTrue(App.app().isUserLoggedIn());
    }

    /** J09: bind a new mobile number with the SMS code; the profile shows it. */
    @Test
    public void bindPhone() throws Exception {
        Activity page = openProfile("13800000003");
        click(page, R.id.fmi_mobile_lyt);
        Activity bind = followStarted();
        type(bind, R.id.bind_mobile_phone, "13712345678");
        click(bind, R.id.bind_mobile_verify_get);
        toast("发送验证码成功");
        type(bind, R.id.bind_mobile_verify, server.smsCode("13712345678"));
        click(bind, R.id.bind_mobile_submit);
        toast("恭喜你绑定成功！");
        assertEquals("13712345678", server.userByPhone("13712345678").get("MobileCode").getAsString());
        assertEquals("13712345678", text(page, R.id.fmi_mobile));
    }

    /** J09 checks: the phone pattern, the current number, an empty code, a wrong code. */
    @Test
    public void bindPhoneChecks() throws Exception {
        Activity page = openProfile("13800000003");
        click(page, R.id.fmi_mobile_lyt);
        Activity bind = followStarted();
        type(bind, R.id.bind_mobile_phone, "1371234567");
        click(bind, R.id.bind_mobile_verify_get);
        assertEquals("请输入正确的手机号码", lastToast());
        type(bind, R.id.bind_mobile_phone, "13800000003");
        click(bind, R.id.bind_mobile_verify_get);
        assertEquals("手机号码不能与原手机号码一致", lastToast());
        type(bind, R.id.bind_mobile_phone, "13712345678");
        click(bind, R.id.bind_mobile_submit);
        assertEquals("请先填写绑定信息", lastToast());
        click(bind, R.id.bind_mobile_verify_get);
        toast("发送验证码成功");
        type(bind, R.id.bind_mobile_verify, "12345");    // not the code the SMS carried
        click(bind, R.id.bind_mobile_submit);
        toast("验证码错误");
        assertEquals(null, server.userByPhone("13712345678"));
    }
}
