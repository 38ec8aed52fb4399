package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import android.app.Activity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.database.RegionDao;

/** J74 and J71: the session and the region table across the app's starts (a JVM of its own). */
public class SessionJobsTest extends AccountFlow {

    /** At the manifest's port too: a second start of App binds the backend again from its settings. */
    @Override
    public void startServer() throws Exception {
        if (server == null) {
            server = stubserver.StubServer.start(stubserver.StubServer.DEFAULT_PORT);
        }
        super.startServer();
    }

    @Test
    public void regionTableIsSeededThenSynced() throws Exception {
        RegionDao dao = App.app().dao().getRegionDao();
        waitFor("regions seeded from the asset", () -> dao.count() == 22);
        synchronized (server) {
            JsonArray rows = server.state().getAsJsonArray("regions");
            JsonObject added = new JsonObject();
            added.addProperty("Code", "330110");
            added.addProperty("Name", "余杭区");
            added.addProperty("ParentCode", "330100");
            added.addProperty("Grade", 3);
            added.addProperty("Flag", 1);
            added.addProperty("Time", "2099-01-01 00:00:00.000");
            rows.add(added);
            JsonObject deleted = added.deepCopy();
            deleted.addProperty("Code", "110105");
            deleted.addProperty("Flag", 0);
            rows.add(deleted);
        }
        // the next start finds the table seeded and asks the server for the changes since then
        App.app().onCreate();
        // the new start's session: the first one's identity scope may still hold the seeded rows
        RegionDao synced = App.app().dao().getRegionDao();
        waitFor("regions synced", () -> synced.load("330110") != null && synced.load("110105") == null);
        assertEquals("余杭区", synced.load("330110").Name);
        assertEquals(22, synced.count());
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() throws Exception {
        login("13800000002");
        String id = userId("13800000002");
        server.expire(id);
        assertTrue(!server.loggedIn(id));
        // any task now meets code 101: the app logs in again silently and posts the task again
        $.task().builder().working(() -> $.requireBody($.service3.postDaySign().execute()).parser()).post();
        waitFor("silent re-login", () -> server.loggedIn(id));
        waitFor("task posted again", () -> table("points").size() == 1);
    }

    /** J74: 102 (while logged in) to 105 end the session: a dialog, then logged out on the login screen. */
    @Test
    public void rejectedSessionLogsOut() throws Exception {
        Activity main = openMine("13800000002");
        server.failNext("PostDaySign", 102, "您的账号已在其他设备登录");
        click(main, R.id.mine_header_daysign);
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("您的账号已在其他设备登录", dialogMessage());
        press("确定");
        assertFalse(App.app().isUserLoggedIn());
        loginScreen();
        assertEquals(0, table("points").size());
        // logged out (no main screen): 102 is left alone, 103–105 still end on the login screen
        for (int code = 102; code <= 105; code++) {
            ShadowAlertDialog.reset();
            server.failNext("CheckNewVersion", code, "会话无效 " + code);
            $.task().builder().working(() -> $.requireBody($.service3.checkNewVersion("1.0").execute()).parser()).post();
            settle(1500);
            if (code == 102) {
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
                continue;
            }
            assertEquals("会话无效 " + code, dialogMessage());
            press("确定");
            loginScreen();
        }
    }

    /** Opens the screen the app started last (past the system's permission requests): the login screen. */
    private static void loginScreen() {
        while (HomeJobsTest.peekStarted() != null && HomeJobsTest.peekStarted().getComponent() == null) {
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("UserLoginFragment", HomeJobsTest.name(HomeJobsTest.peekStarted()));
        assertTrue(shown(next(), R.id.ful_username));
    }
}
