/*
 * Exercises app behaviour that has no screen of its own, driving it through the stub server and
 * the AccountFlow helpers (login, waitFor, settle, table). Each test sets up state, triggers an
 * entry point such as the push receiver, the notification handlers, the location service, an
 * uncaught exception or the video progress queue, and then polls the stub server's state or the
 * app's counts. Tests that change shared things (service address, queue flag, GPS providers) set
 * them themselves rather than relying on an earlier test.
 */
package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import com.google.gson.Gson;
import android.widget.TextView;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.IndexMainFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.lib.umeng.model.MessageCount;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.model.database.RegionDao;
import cn.renvalor.study.network.Network;
import com.lib.umeng.vivo.PushMessageReceiverImpl;

/** J69, J72, J73: what the app does by itself, with no screen of its own (J71, J74: SessionJobsTest). */
public class SystemJobsTest extends AccountFlow {

    /**
     * After login, a push channel hands its registration id to the receiver, and the test polls
     * the stub server's user record until its DeviceToken equals that id.
     */
    @Test
    public void pushTokenReachesTheBackend() throws Exception {
        login("13800000002");
        // a phone maker's push channel hands over its registration id
        new PushMessageReceiverImpl().onReceiveRegId(RuntimeEnvironment.getApplication(), "vivo-reg-7");
        // The ternary yields null while the user has no DeviceToken yet, so the poll keeps waiting
        // instead of throwing.
        waitFor("device token posted", () -> "vivo-reg-7".equals(
                server.userByPhone("13800000002").has("DeviceToken") ? server.userByPhone("13800000002").get("DeviceToken").getAsString() : null));
    }

    /** J69: notifications of type 1/2/3 bump the message, group and news counts and badges; a news one opens it. */
    @Test
    public void notificationsCountAndOpenNews() throws Exception {
        Activity main = login("13800000002");
        waitFor("home", () -> "我的消息(2)".equals(text(main, R.id.fih_my_message)));
        // Serializing to JSON and parsing back gives a separate MessageCount, so the later
        // comparisons use the counts as they were, even if the app updates the same object in
        // place.
        MessageCount before = new Gson().fromJson(new Gson().toJson(App.app().getMessageCount()), MessageCount.class);
        android.content.ComponentName launcher = new android.content.ComponentName("launcher.example", "launcher.example.Badges");
        shadowOf(main.getPackageManager()).addReceiverIfNotPresent(launcher);    // a launcher that shows badge counts
        shadowOf(main.getPackageManager()).addIntentFilterForReceiver(launcher, new android.content.IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        UHandler handler = PushAgent.getInstance(main).getMessageHandler();
        // Five pushes: type 1 once, type 2 for groups g-1 and g-2, type 3 once and type 4 once.
        // The expected deltas are messages +1 (label 2 becomes 3), groups +2 and news +1. Type 4
        // is not asserted on.
        for (String extra : new String[] {"{MsgType:1}", "{MsgType:2,GroupId:'g-1'}", "{MsgType:2,GroupId:'g-2'}", "{MsgType:3,DataId:'n-2'}", "{MsgType:4}"}) {
            handler.handleMessage(main, push(extra));
        }
        // Gives the work the handler posted time to run before the counts are read.
        settle(300);
        MessageCount count = App.app().getMessageCount();
        assertEquals(before.MyNewMsgCount + 1, count.MyNewMsgCount);
        assertEquals("我的消息(3)", text(main, R.id.fih_my_message));
        assertEquals(before.getGroupMsgCount() + 2, count.getGroupMsgCount());
        // Asserted as an absolute 1, so this relies on group g-2 starting with no count of its
        // own.
        assertEquals(1, count.MyGroupMsgCount.stream().filter(g -> "g-2".equals(g.GroupId)).findFirst().get().MsgCount);
        assertEquals(before.NewsMsgCount + 1, count.NewsMsgCount);
        // The News tab's badge view is looked up by the tab enum's ordinal, which must match the
        // tab order.
        TextView newsBadge = find(main.getWindow().getDecorView(), CommonTabLayout.class).getMsgView(IndexMainFragment.IndexTab.News.ordinal());
        assertEquals(String.valueOf(count.NewsMsgCount), newsBadge.getText().toString());
        List<Intent> badges = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Keeps only badge broadcasts. The last one left must carry the total after all five
        // pushes.
        badges.removeIf(i -> !"android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()));
        assertEquals(count.getTotalCount(), badges.get(badges.size() - 1).getIntExtra("badge_count", -1));    // the app icon's badge
        // Drains every started activity so that the getNextStartedActivity call below returns only
        // the screen the click opens.
        while (HomeJobsTest.peekStarted() != null) {     // the location permission asked for at login
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        UMessage click = push("{MsgType:3,DataId:'n-2'}");
        click.clickOrDismiss = true;      // the user taps the notification
        PushAgent.getInstance(main).getNotificationClickHandler().handleMessage(main, click);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("NewsDetailFragment", HomeJobsTest.name(opened));
        assertEquals("n-2", opened.getStringExtra("EXTRA_DATA"));
    }

    /**
     * The extra is spliced into the JSON text as it is. Unquoted keys and single quotes work
     * because org.json parses leniently.
     */
    private static UMessage push(String extra) throws JSONException {
        return new UMessage(new JSONObject("{msg_id:'m',display_type:'notification',body:{ticker:'t',title:'通知',text:'内容',after_open:'go_custom',custom:''},extra:" + extra + "}"));
    }

    /** J70 with no location service on: locating fails, and the main screen stops the location client. */
    @Test
    public void loginLocationFailureStopsLocating() throws Exception {
        locate(30.25, 120.17, "杭州市西湖区文三路1号");    // granted (on the client's App too), then GPS turned off
        // The location client keeps a context of its own, reached by reflection, so GPS is turned
        // off on both Applications.
        Application clientApp = (Application) ReflectionHelpers.getField(ReflectionHelpers.getField($.location, "client"), "context");
        for (Application app : new Application[] {RuntimeEnvironment.getApplication(), clientApp}) {
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        }
        // Login starts locating; with no provider on, the fix fails and the main screen must stop
        // the client.
        login("13800000003");
        settle(500);
        assertFalse($.location.isStart());
    }

    /** J70: with location granted and GPS on, the first fix after login and its address reach the backend. */
    @Test
    public void loginPositionIsReported() throws Exception {
        locate(30.25, 120.17, "杭州市西湖区文三路1号");     // granted, and a position known before login
        login("13800000003");
        // The second call delivers the first fix after login, which is the one reported with its
        // address.
        locate(30.25, 120.17, "杭州市西湖区文三路1号");
        waitFor("login position posted", () -> server.userByPhone("13800000003").has("LoginPos"));
        JsonObject pos = server.userByPhone("13800000003").getAsJsonObject("LoginPos");
        // Compared with a tolerance of 1e-9 because coordinates pass through JSON as doubles.
        assertEquals(30.25, pos.get("Latitude").getAsDouble(), 1e-9);
        assertEquals(120.17, pos.get("Longitude").getAsDouble(), 1e-9);
        assertEquals("杭州市西湖区文三路1号", pos.get("Address").getAsString());
    }

    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        // The thread has no handler of its own, so the exception reaches the default uncaught
        // handler, which must post a debug log.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // Joining ensures the exception has been thrown before polling starts.
        thread.join();
        waitFor("debug log posted", () -> table("debugLogs").size() == 1);
        JsonObject log = table("debugLogs").get(0).getAsJsonObject().getAsJsonObject("Log");
        assertTrue(log.get("name").getAsString(), log.get("name").getAsString().contains("IllegalStateException"));
        assertTrue(log.get("message").getAsString().contains("boom"));
    }

    @Test
    public void failedProgressIsRetriedUntilTheBackendIsBack() throws Exception {
        // as in a fresh process: the retry chain an earlier test's main screen started died with that test's looper
        java.lang.reflect.Field doing = $.queue.getClass().getDeclaredField("taskDoing");
        // Sets the queue's private taskDoing flag to false through reflection, so putVideo starts
        // a new retry chain.
        doing.setAccessible(true);
        doing.set($.queue, false);
        login("13800000002");
        String resId = "";
        // The server's state is read under its lock, as the other tests do when touching it.
        synchronized (server) {
            for (com.google.gson.JsonElement e : server.state().getAsJsonArray("resources")) {
                if (e.getAsJsonObject().get("ResType").getAsInt() == 1) {
                    resId = e.getAsJsonObject().get("Id").getAsString();
                    break;
                }
            }
        }
        // Rebinds the network layer to an address where the backend is not, so the progress upload
        // fails. updateService follows each bind.
        Network.bindService("http://127.0.0.1:9/");
        Network.updateService();
        // Queues one progress record for the first resource of ResType 1 under user 13800000002's
        // session.
        $.queue.putVideo(resId, null, 0, 15);
        settle(12000);
        assertNull(progressOf(resId));
        Network.bindService(server.baseUrl() + "/");
        Network.updateService();
        // The record must wait through this other user's session rather than be posted under it,
        // which the assertion after 25 s checks.
        login("13800000003");    // another user signs in while the record waits
        settle(25000);
        assertNull("sent under another user's session", progressOf(resId));
        login("13800000002");
        String res = resId;
        // Polls at most 8 times, 5 s each (40 s), stopping as soon as the record appears.
        for (int i = 0; i < 8 && progressOf(res) == null; i++) {
            settle(5000);
        }
        assertNotNull("progress reached the backend", progressOf(res));
        // The record that reaches the backend belongs to the user who queued it.
        assertEquals("u-0002", progressOf(res).get("User").getAsString());
    }

    /**
     * Linear scan of the progress table. Returns the first row whose Res matches, or null if there
     * is none.
     */
    private static JsonObject progressOf(String resId) {
        for (com.google.gson.JsonElement e : table("progress")) {
            if (resId.equals(e.getAsJsonObject().get("Res").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

}
