/*
 * Drives the news tab and the message list through their screens under Robolectric and checks each
 * outcome both on screen and in the stub backend's JSON state. Tests that need extra data add or
 * change rows while holding the server's lock, then log in, tap through the UI and poll with
 * waitFor until a view or a row changes. The reply-panel helpers look up the newest showing dialog
 * that holds the input field, so pick must run while that panel is open, and panel then submits
 * with whatever choice was picked before. The helpers are static so other test classes can reuse
 * them.
 */
package cn.renvalor.study.jobs;

import static cn.renvalor.study.jobs.HomeJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.IndexNewsFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** J23–J26: news (browse, open, comment, like) and my messages (read, search, act on them). */
@Config(qualifiers = "w400dp-h2400dp")
public class MessagesJobsTest extends AccountFlow {

    /** J23: the news tab lists the items; one opens with its article and keys; a push opens one too. */
    @Test
    public void browseNews() throws Exception {
        // openNews logs in as user 01 and opens the titled item. The article body is loaded into a
        // WebView afterwards, so html is polled until it holds the title.
        Activity detail = openNews("冬季防火提示");
        waitFor("article", () -> html(detail).contains("冬季防火提示"));
        assertTrue(html(detail).contains("消防支队") && html(detail).contains("冬季用火用电注意安全"));
        // Opening the detail is expected to leave the backend's read count for n-2 at 13.
        assertEquals(13, row("news", "n-2").get("ReadCount").getAsInt());
        clickText(detail.getWindow().getDecorView(), "消防", 0);         // a key chip: news results for it
        assertEquals("NewsSearchResultFragment", started());
        // Builds a push message by hand and passes it straight to the click handler the app
        // registered with PushAgent, so no notification has to be shown. The extra map's MsgType
        // and DataId pick the target, and here they must lead to the news detail.
        UMessage push = new UMessage(new JSONObject("{\"msg_id\":\"p1\",\"display_type\":\"notification\",\"body\":{}}"));
        push.extra = new HashMap<>();
        push.extra.put("MsgType", "3");
        push.extra.put("DataId", "n-3");
        ((UmengNotificationClickHandler) PushAgent.getInstance(App.app()).getNotificationClickHandler())
                .dealWithCustomAction(App.app(), push);
        assertEquals("NewsDetailFragment", started());
    }

    /** J23: the news banner, hidden while there are no top items, shows again once a refresh brings some. */
    @Test
    public void newsBannerReturns() throws Exception {
        row("ads", "ad-2").addProperty("Place", "none");     // no top items: neither the ad nor a top news item
        row("news", "n-1").addProperty("Top", false);
        // The row edits above are made before login, so the first load of the news tab already
        // sees no top items.
        Activity main = login("13800000001");
        clickText(main.getWindow().getDecorView(), "新闻资讯", 0);
        IndexNewsFragment news = GroupJobsTest.page(main, IndexNewsFragment.class);
        waitFor("news list", () -> withText(news.getView(), "冬季防火提示") != null);
        Banner banner = find(news.getView(), Banner.class);
        assertEquals(View.GONE, banner.getVisibility());
        // Changes the row under the same lock that row() takes, so the change does not overlap
        // other access to the backend state.
        synchronized (server) {
            row("news", "n-1").addProperty("Top", true);
        }
        // Calls onRefresh directly in place of a swipe gesture. The banner should become visible
        // again once the refreshed data holds a top item.
        news.onRefresh();
        waitFor("banner shown", () -> banner.getVisibility() == View.VISIBLE);
    }

    /** J24: a comment is checked, posted and listed; a comment gets a like. */
    @Test
    public void commentAndLike() throws Exception {
        Activity detail = openNews("我市开展安全生产月活动");
        View root = detail.getWindow().getDecorView();
        waitFor("comments", () -> withText(root, "很有意义的活动。") != null);
        click(detail, R.id.bottomInputBar);
        // An empty comment and a two-character comment are each refused with a toast before
        // anything is posted. Only the seven-character text reaches the backend's remarks.
        inputDialog("");
        assertEquals("请输入评论内容", lastToast());
        inputDialog("好的");
        assertEquals("评论内容至少四个字", lastToast());
        inputDialog("安全意识很重要");
        waitFor("comment listed", () -> withText(root, "安全意识很重要") != null);
        assertTrue(server.state().get("remarks").toString().contains("安全意识很重要"));
        // Climbs from the comment's text view up to the view whose parent is the RecyclerView, so
        // the like button is searched only inside that comment's row.
        View row = withText(root, "很有意义的活动。");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ShineButton like = find(row, ShineButton.class);
        // A DOWN followed by an UP at point (1, 1) makes a tap on the button. The like is then
        // looked for on remark rm-2 under u-0001, the user openNews logs in as.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            like.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        waitFor("like stored", () -> row("remarks", "rm-2").get("Likes").toString().contains("u-0001"));
    }

    /** J25: my messages with the unread count cleared on opening; an attachment opens; a search key narrows the list. */
    @Test
    public void readAndSearchMessages() throws Exception {
        synchronized (server) {
            // Adds a message for user 02 that refers to resource r-doc-1. It is added before
            // login, so the count the home screen shows already includes it.
            server.notify("u-0002", "u-0001", 1, "请先学习安全手册", null, Store.o("Type", "res", "Id", "r-doc-1"));
        }
        Activity main = login("13800000002");
        waitFor("counts", () -> "我的消息(3)".equals(text(main, R.id.fih_my_message)));
        assertEquals(3, App.app().getMessageCount().MyNewMsgCount);
        Activity list = openMessages(main);
        View root = list.getWindow().getDecorView();
        // Opening the list clears the app-side unread count and marks m-9 read on the backend.
        assertEquals(0, App.app().getMessageCount().MyNewMsgCount);
        assertTrue(shows(root, "欢迎使用学习平台") && shows(root, "回复"));
        assertTrue(row("messages", "m-9").get("Read").getAsBoolean());
        tap(root, "请先学习安全手册");                                 // a plain message opens its attachment
        assertEquals("DocumentStudyActivity", started());
        find(root, EditText.class).setText("考核");
        click(list, R.id.mtsl_search);
        // Waiting until the welcome message is gone shows that the filtered result has replaced
        // the full list.
        waitFor("search", () -> !shows(root, "欢迎使用学习平台"));
        assertTrue(shows(root, "请本周完成安全生产考核试卷"));
    }

    /** J26 reply: the text checks, then the reply reaches the sender and the message shows as done. */
    @Test
    public void replyToMessage() throws Exception {
        Activity list = openMessages(login("13800000002"));
        View root = list.getWindow().getDecorView();
        tap(root, "请本周完成安全生产考核试卷");
        // Empty text and text under eight characters are refused with toasts. Only the third reply
        // is sent.
        panel("");
        assertEquals("请先输入内容", lastToast());
        panel("收到");
        assertEquals("内容不能少于8个字符", lastToast());
        panel("收到，本周内一定完成考核。");
        waitFor("shown as done", () -> shows(root, "已回复"));
        // A handled message stores Code -1 in its Action. The reply is stored as a new message
        // whose Quote names m-9.
        assertEquals(-1, row("messages", "m-9").getAsJsonObject("Action").get("Code").getAsInt());
        assertTrue(server.state().get("messages").toString().contains("\"Quote\":\"m-9\""));
    }

    /** J26 for a manager: approve a leave request and refuse a join request; each needs its choice. */
    @Test
    public void approveLeaveAndAuditJoin() throws Exception {
        // Hold the ids the backend generates on insert. They are assigned once, so the waitFor
        // lambdas below can read them.
        String leave, apply;
        synchronized (server) {
            JsonArray audits = new JsonArray();
            // The leave row lists u-0001 in its Audits, and both notices go to u-0001, the manager
            // who logs in below.
            audits.add(Store.o("User", "u-0001", "Flag", 1));
            leave = server.insert("leaves", Store.o("Group", "g-1", "User", "u-0002", "Type", 1, "Start", "2026-12-20 08:00",
                    "End", "2026-12-20 18:00", "Memo", "家中有事", "Audits", audits, "Status", 1)).get("Id").getAsString();
            server.notify("u-0001", "u-0002", 12, "申请事假：12月20日，家中有事", Store.action(7, "审批", 3, 2, "安全生产一班"),
                    Store.o("Type", "leave", "Id", leave));
            apply = server.insert("applies", Store.o("Group", "g-1", "User", "u-0004", "Name", "赵六", "Status", 0)).get("Id").getAsString();
            server.notify("u-0001", "u-0004", 14, "赵六 申请加入「安全生产一班」", Store.action(8, "审核", 4, 2, "安全生产一班"),
                    Store.o("Type", "apply", "Id", apply));
        }
        Activity list = openMessages(login("13800000001"));
        View root = list.getWindow().getDecorView();
        tap(root, "申请事假");
        // Submitting before a choice is picked yields a toast starting with 请先选择. The same text is
        // sent again after item 0 is chosen.
        panel("同意请假，注意安全。");
        assertTrue(lastToast().startsWith("请先选择"));
        pick(R.id.message_panel_approve_bar, 0);                 // 同意
        panel("同意请假，注意安全。");
        // Approval moves the leave's Status from 1 to 0. Refusal below moves the apply's Status
        // from 0 to -1 and leaves u-0004 out of g-1's members.
        waitFor("leave approved", () -> row("leaves", leave).get("Status").getAsInt() == 0);
        tap(root, "申请加入");
        pick(R.id.message_panel_audit_bar, 1);                   // 不同意
        panel("班级已满，暂不接收新成员。");
        waitFor("join refused", () -> row("applies", apply).get("Status").getAsInt() == -1);
        waitFor("both shown as done", () -> shows(root, "已审批") && shows(root, "已审核"));
        assertFalse(row("groups", "g-1").get("Members").toString().contains("u-0004"));
    }

    /** J26 evaluation: a graded one needs its level; one without grading (Option 1) is answered with text alone. */
    @Test
    public void evaluateGroupMessages() throws Exception {
        synchronized (server) {
            server.notify("u-0001", "u-0002", 9, "课堂作业：安全检查记录一份", Store.action(6, "点评", 1, 2, "安全生产一班"),
                    Store.o("Type", "gmsg", "Id", "gm-2"));
            server.notify("u-0001", "u-0003", 9, "请问下周几点上课", Store.action(6, "回复", 0, 1, "消防兴趣小组"),
                    Store.o("Type", "gmsg", "Id", "gm-3"));
        }
        Activity list = openMessages(login("13800000001"));
        View root = list.getWindow().getDecorView();
        tap(root, "课堂作业");
        // This graded message hides the score row, and the level row has to be picked before the
        // text is accepted.
        assertFalse(panelView().findViewById(R.id.message_panel_score_bar).isShown());
        panel("记录完整，继续保持。");
        assertEquals("请先选择安全生产一班点评", lastToast());
        pick(R.id.message_panel_level_bar, 0);
        panel("记录完整，继续保持。");
        waitFor("graded", () -> row("groupMsgs", "gm-2").has("Grade"));
        // Picking item 0 of the level row is stored as Grade 1.
        assertEquals(1, row("groupMsgs", "gm-2").get("Grade").getAsInt());
        // This message is accepted with text alone, and the answer is stored as Reply on gm-3.
        tap(root, "请问下周几点上课");
        assertNull(panelView().findViewById(R.id.message_panel_level_bar));      // no selector here
        panel("下周三上午九点，在三楼。");
        waitFor("answered", () -> row("groupMsgs", "gm-3").has("Reply"));
        waitFor("both shown as done", () -> shows(root, "已点评") && shows(root, "已回复"));
    }

    static Activity openMessages(Activity main) throws InterruptedException {
        // Waits until any one of three texts shows, because each account sees a different set of
        // messages.
        waitFor("home", () -> shown(main, R.id.fih_my_message));
        click(main, R.id.fih_my_message);
        Activity list = followStarted();
        waitFor("messages", () -> shows(list.getWindow().getDecorView(), "请本周完成") || shows(list.getWindow().getDecorView(), "申请")
                || shows(list.getWindow().getDecorView(), "课堂作业"));
        return list;
    }

    /** Types into the open reply panel and presses its submit. */
    static void panel(String text) throws InterruptedException {
        View dialog = panelView();
        ((EditText) dialog.findViewById(R.id.dip_input)).setText(text);
        dialog.findViewById(R.id.dip_submit).performClick();
        // Gives the submit's checks and any request time to run before the caller reads lastToast
        // or the backend.
        settle(600);
    }

    /** Opens a choice row of the reply panel and picks an item. */
    static void pick(int rowId, int item) throws InterruptedException {
        View dialog = panelView();
        // Fails right away if the row is hidden for this message, rather than clicking a view the
        // user cannot see.
        assertTrue(dialog.findViewById(rowId).isShown());
        dialog.findViewById(rowId).performClick();
        settle(300);
        // Clicking the row opens a list of choices, and pickItem selects an entry from it by
        // index.
        pickItem(item);
    }

    static View panelView() {
        // Scans from the newest shown dialog to the oldest and returns the first one that is still
        // showing and holds dip_input. Other dialogs, such as an open choice list, are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.dip_input) != null) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no reply panel open");
    }

    static boolean shows(View root, String part) {
        // Only visible TextViews count, and a partial match is enough.
        for (TextView view : all(root, TextView.class, new ArrayList<>())) {
            if (view.isShown() && view.getText().toString().contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row whose text holds the part. */
    static void tap(View root, String part) throws InterruptedException {
        for (TextView view : all(root, TextView.class, new ArrayList<>())) {
            if (view.isShown() && view.getText().toString().contains(part)) {
                // Clicks by the view's full text, taken from the first visible view that holds the
                // part. It throws if no visible view matches.
                clickText(root, view.getText().toString(), 0);
                return;
            }
        }
        throw new AssertionError("no row " + part);
    }

    static Activity openNews(String title) throws Exception {
        Activity main = login("13800000001");
        clickText(main.getWindow().getDecorView(), "新闻资讯", 0);
        waitFor("news list", () -> withText(main.getWindow().getDecorView(), title) != null);
        clickText(main.getWindow().getDecorView(), title, 0);
        return followStarted();
    }

    static String html(Activity page) {
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // Returns "" when there is no WebView or nothing has been loaded with loadDataWithBaseURL
        // yet, so callers can poll it without null checks.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the JsonObject held in the backend's state itself, so addProperty on the result
     * changes what the app is served. The first row with a matching Id wins, and a missing row
     * throws AssertionError.
     */
    static JsonObject row(String table, String id) {
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray(table)) {
                if (id.equals(e.getAsJsonObject().get("Id").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no " + table + " " + id);
    }
}
