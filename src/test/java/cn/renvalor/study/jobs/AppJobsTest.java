/*
 * Drives the app's profile, Mine, about, login and share screens through the AccountFlow helpers,
 * pressing views by id and then checking both the on-screen text and the rows held in the shared
 * `server` state. Each test seeds or changes that state first, opens a screen, and polls with
 * `waitFor` or `settle`, since the screens load asynchronously. Every direct write to `server`
 * state is done inside `synchronized (server)`. `addVersion` seeds an update record,
 * `forgetForcedUpdate` clears the forced-update flag that `$.update` caches, and the `hasText`
 * pair searches every TextView under a window or view for a substring.
 */
package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.widget.SelectImagesView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J10–J18: paid resources and the device model, update, backend address, about, check-in, tasks, feedback, share, cache. */
public class AppJobsTest extends AccountFlow {

    /** J10: my paid resources list, then the request to change the bound device model. */
    @Test
    public void boughtResourcesAndModelApply() throws Exception {
        // The grant comes before the profile opens so the bought list already holds the paid video
        // when it first loads.
        server.grant("u-0001", "r-video-2");
        Activity profile = openProfile("13800000001");
        click(profile, R.id.fmi_bought_lyt);
        Activity list = followStarted();
        // Both the toolbar action and the paid row must appear, because the next step clicks that
        // action and the list fills in asynchronously.
        waitFor("bought list", () -> text(list, R.id.toolbar_action) != null && hasText(list, "高处作业安全（付费）"));
        click(list, R.id.toolbar_action);
        Activity apply = followStarted();
        // The apply screen fills the model name from `$.model`, and the same value is expected
        // again in the stored application row.
        assertEquals($.model, text(apply, R.id.bind_model_name));
        type(apply, R.id.bind_model_phone, "13800000001");
        click(apply, R.id.bind_model_verify_get);
        toast("发送验证码成功");
        // The code is read back from the server for this phone, so this step must follow the
        // verify-get click that made the server issue it.
        type(apply, R.id.bind_model_verify, server.smsCode("13800000001"));
        type(apply, R.id.bind_model_reason, "换了新手机，旧手机已坏");
        click(apply, R.id.bind_model_submit);
        toast("提交申请成功，请耐心等待审核！");
        // The submitted application is expected as the first row of the `modelApplies` table.
        JsonObject row = table("modelApplies").get(0).getAsJsonObject();
        assertEquals($.model, row.get("MobileModel").getAsString());
        assertEquals("u-0001", row.get("User").getAsString());
    }

    /** J10 checks: the phone must be the current one, all fields filled, the reason's length. */
    @Test
    public void modelApplyChecks() throws Exception {
        Activity profile = openProfile("13800000001");
        click(profile, R.id.fmi_bought_lyt);
        Activity list = followStarted();
        click(list, R.id.toolbar_action);
        Activity apply = followStarted();
        // This number differs from the logged-in user's phone, so the code request is refused with
        // a toast.
        type(apply, R.id.bind_model_phone, "13800000002");
        click(apply, R.id.bind_model_verify_get);
        assertEquals("手机号码必须与原手机号码一致", lastToast());
        click(apply, R.id.bind_model_submit);
        assertEquals("请先填写绑定信息", lastToast());
        type(apply, R.id.bind_model_reason, "太短了");
        type(apply, R.id.bind_model_verify, "123456");
        click(apply, R.id.bind_model_submit);
        assertEquals("原因在 8 - 100 字之间", lastToast());
        assertEquals(0, table("modelApplies").size());
    }

    /** J11: Mine → check for updates: the dialog lists the update log; the APK downloads from the backend and installs. */
    @Test
    public void updateCheckAndDownload() throws Exception {
        // `false` seeds an optional update, so the dialog lets the user choose to download it.
        addVersion(false);
        Activity main = openMine("13800000001");
        click(main, R.id.mine_bar_update_lyt);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(hasText(dialog, "更新版本：3.5.0"));
        // Index 0 presses the first view whose text matches the download label.
        clickText(dialog, "下载更新", 0);
        Intent[] install = new Intent[1];
        waitFor("installer", () -> {
            // Drains the started intents until one with ACTION_VIEW appears. Any other intent is
            // set to null and skipped, so the loop stops only on the installer intent or when the
            // queue runs empty.
            for (Intent next; install[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // Compares the saved file's bytes with the expected package body, which shows the download
        // was written to the path the installer intent points at.
        assertEquals("PK stand-in update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    /** J11 forced update: the login screen shows the notice and the login button does nothing. */
    @Test
    public void forcedUpdateBlocksLogin() throws Exception {
        addVersion(true);
        // The finally block clears the cached forced flag even when an assertion fails; otherwise
        // later tests in the same run would still see a forced update.
        try {
            Activity login = openLogin();
            waitFor("must-update notice", () -> shown(login, R.id.login_must_update));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A forced update's dialog offers no button to postpone the update.
            assertFalse(hasText(dialog.getWindow().getDecorView(), "暂不更新"));
            type(login, R.id.ful_username, "13800000001");
            type(login, R.id.ful_password, "000000");
            click(login, R.id.ful_submit);
            // After a pause, neither the app nor the server records a login, so the button sent no
            // request.
            settle(500);
            assertFalse(App.app().isUserLoggedIn());
            assertFalse(server.loggedIn("u-0001"));
        } finally {
            forgetForcedUpdate();
        }
    }

    /** J12: the hidden bind-service screen (three taps on the logo) points the app at a backend. */
    @Test
    public void bindBackendAddress() throws Exception {
        // Binding port 1 on loopback first means the login at the end can succeed only through the
        // address bound on the hidden screen.
        Network.bindService("http://127.0.0.1:1/");
        Network.updateService();
        Activity login = openLogin();
        View egg = login.findViewById(R.id.ful_egg);
        egg.performClick();
        egg.performClick();
        egg.performClick();
        settle(300);
        Activity bind = followStarted();
        click(bind, R.id.faa_bind_single);
        assertEquals("请输入服务器地址", lastToast());
        // An address containing a space is expected to be refused as invalid.
        type(bind, R.id.bind_service_address, "a b");
        click(bind, R.id.faa_bind_single);
        toast("服务器地址无效");
        type(bind, R.id.bind_service_address, server.baseUrl() + "/");
        click(bind, R.id.faa_bind_single);
        toast("绑定成功");
        assertTrue(bind.isFinishing());
        // The login activity stays alive under the finished bind screen, so it is reused directly
        // here.
        type(login, R.id.ful_username, "13800000004");
        type(login, R.id.ful_password, "000000");
        click(login, R.id.ful_submit);
        toast("登录成功");
        assertTrue(server.loggedIn("u-0004"));
    }

    /** J13: the about screen's labels, and the admin's password reset after five taps on the logo. */
    @Test
    public void aboutAndAdminReset() throws Exception {
        synchronized (server) {
            server.userByPhone("13800000002").addProperty("Password", "forgotten");
        }
        Activity main = openMine("13800000000");
        click(main, R.id.mine_bar_about_lyt);
        Activity about = followStarted();
        assertEquals("V " + App.app().getVersion(), text(about, R.id.faa_version));
        assertEquals($.label.getOrganName(), text(about, R.id.faa_organ_name));
        View logo = about.findViewById(R.id.faa_logo);
        // Five taps on the about logo open the reset input dialog.
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        settle(300);
        // Blank input is refused with the empty-phone toast before any request is sent.
        inputDialog(" ");
        assertEquals("手机号码不能为空", lastToast());
        inputDialog("13800000002");
        waitFor("reset", () -> "000000".equals(server.userByPhone("13800000002").get("Password").getAsString()));
    }

    /** J14: the daily check-in: the server's message, points, the button shows 已签; a second tap does nothing. */
    @Test
    public void dailyCheckIn() throws Exception {
        Activity main = openMine("13800000001");
        assertEquals("签到", text(main, R.id.mine_header_daysign));
        click(main, R.id.mine_header_daysign);
        waitFor("signed", () -> "已签".equals(text(main, R.id.mine_header_daysign)));
        // The dialog's +5 matches the Score of 5 asserted on the next line.
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "签到成功，积分+5"));
        assertEquals(5, server.userByPhone("13800000001").get("Score").getAsInt());
        // A second tap on the already-signed button must add no row, so the points table stays at
        // one entry.
        click(main, R.id.mine_header_daysign);
        settle(500);
        assertEquals(1, table("points").size());
    }

    /** J15: today's tasks with points, progress and the app name in place of XXX. */
    @Test
    public void todayTasks() throws Exception {
        Activity main = openMine("13800000001");
        click(main, R.id.mine_header_daysign);
        waitFor("signed", () -> "已签".equals(text(main, R.id.mine_header_daysign)));
        click(main, R.id.mine_bar_task_lyt);
        Activity tasks = followStarted();
        waitFor("tasks", () -> hasText(tasks, "每日签到"));
        assertTrue(hasText(tasks, "分享" + App.app().getAppName()));
        assertTrue(hasText(tasks, "积分+5"));
        assertTrue(hasText(tasks, "已完成"));
        // Accepts either a pending label or a 0/3 progress text, since an unfinished task may show
        // in either form.
        assertTrue(hasText(tasks, "待完成") || hasText(tasks.getWindow().getDecorView(), "已完成 0/3"));
    }

    /** J16: feedback with an image: a failed submit cancelled deletes the upload; sent, the image is uploaded, the advice posted with its id. */
    @Test
    public void sendFeedback() throws Exception {
        // Granting the storage and camera permissions up front lets the image picker start without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = openMine("13800000001");
        click(main, R.id.mine_bar_advise_lyt);
        Activity page = followStarted();
        click(page, R.id.mine_advise_save);
        assertEquals("请先填写内容", lastToast());
        type(page, R.id.mine_advise_title, "建议");
        type(page, R.id.mine_advise_content, "希望增加夜间模式");
        SelectImagesView images = find(page.getWindow().getDecorView(), SelectImagesView.class);
        // The first cell of the image grid opens the picker, which the activity starts for a
        // result.
        find(images, RecyclerView.class).getChildAt(0).performClick();
        settle(300);
        // A real 40×30 PNG is written into the cache directory so the app has an image it can
        // decode and upload.
        File picture = new File(page.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(page);
        // Returns the file's URI as the result of the picker intent the page started, as if the
        // user had chosen that picture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        settle(300);
        // Only the next PostAdvise call fails; the image upload comes before it, so exactly one
        // upload row exists when the error shows.
        server.failNext("PostAdvise", 1, "服务器繁忙");
        click(page, R.id.mine_advise_save);
        waitFor("upload", () -> table("uploads").size() == 1);
        settle(500);
        assertTrue(dialogMessage(), dialogMessage().contains("服务器繁忙"));
        press("取消");          // the failed advice is dropped with its picture
        // Cancelling the failed advice deletes its uploaded picture on the server, bringing the
        // upload table back to zero.
        waitFor("upload deleted", () -> table("uploads").size() == 0);
        click(page, R.id.mine_advise_save);
        toast("提交成功");
        JsonObject advice = table("advises").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", advice.get("Content").getAsString());
        assertEquals(1, advice.getAsJsonArray("Files").size());
        assertEquals("user-advise", table("uploads").get(0).getAsJsonObject().get("Kind").getAsString());
    }

    /** J17: share the app to WeChat: the share is recorded with its type and id; the stand-in share reports no client. */
    @Test
    public void shareApp() throws Exception {
        Activity main = openMine("13800000001");
        click(main, R.id.mine_bar_share_lyt);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(sheet, "微信", 0);
        toast("WEIXIN");
        JsonObject share = table("shares").get(0).getAsJsonObject();
        assertEquals(4, share.get("Type").getAsInt());
        // A length of 36 matches a hyphenated UUID string.
        assertEquals(36, share.get("ShareId").getAsString().length());
        assertEquals(2, server.userByPhone("13800000001").get("Score").getAsInt());
    }

    /** J18: clear the image cache: the size label drops to nothing. */
    @Test
    public void clearImageCache() throws Exception {
        // The cache is filled before Mine opens, so the size label starts with a non-empty value
        // to compare against.
        App.app().getImageDiskCache().put("http://example/a.png", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        Activity main = openMine("13800000001");
        assertTrue(App.app().getImageDiskCache().size() > 0);
        String before = text(main, R.id.mine_bar_caches);
        click(main, R.id.mine_bar_caches);
        waitFor("cleared", () -> App.app().getImageDiskCache().size() == 0);
        assertFalse(before.equals(text(main, R.id.mine_bar_caches)));
    }

    /**
     * Appends one version record, 3.5.0 with a single log entry and a download path on the
     * backend, to the server's versions array; `must` sets whether the update is forced.
     */
    private static void addVersion(boolean must) {
        JsonObject v = new JsonObject();
        v.addProperty("NewVersion", "3.5.0");
        v.addProperty("IsMustUpdate", must);
        JsonArray log = new JsonArray();
        log.add("新增夜间模式");
        v.add("UpdateLog", log);
        v.addProperty("DownUrl", "/files/app.apk");
        synchronized (server) {
            server.state().getAsJsonArray("versions").add(v);
        }
    }

    /** The update service keeps a forced update in its own cache for the rest of the run. */
    private static void forgetForcedUpdate() throws Exception {
        // `getDeclaredField` looks only at the runtime class of `$.update`, not at its
        // superclasses. The entry removed below is keyed by the MD5 of the flag name.
        java.lang.reflect.Field cacher = $.update.getClass().getDeclaredField("cacher");
        cacher.setAccessible(true);
        ((com.andframe.api.Cacher) cacher.get($.update)).remove(com.andframe.util.java.AfMD5.getMD5("IsMustUpdate"));
    }

    static boolean hasText(Activity page, String text) {
        return hasText(page.getWindow().getDecorView(), text);
    }

    static boolean hasText(View root, String text) {
        // `all` gathers every TextView under `root` into the given list. Matching is by substring,
        // so a short text such as a points label also matches inside a longer line, and the first
        // match ends the search.
        for (android.widget.TextView view : all(root, android.widget.TextView.class, new java.util.ArrayList<>())) {
            if (view.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
