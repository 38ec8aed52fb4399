/*
 * Drives group posting and a leave request's details through the real screens under Robolectric,
 * against the stub server. Each test seeds or edits the server's state while holding its lock,
 * then opens the group as a phone-number user through the GroupJobsTest helpers. It taps through
 * panels and pickers, and finally checks both the views and the rows the server stored. The
 * helpers send, choose, openPanel and pickPicture each act on a view, then call settle before the
 * next step.
 */
package cn.renvalor.study.jobs;

import static cn.renvalor.study.jobs.GroupJobsTest.allText;
import static cn.renvalor.study.jobs.GroupJobsTest.itemView;
import static cn.renvalor.study.jobs.GroupJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.fragment.AfItemsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Jobs J55 and J64: posting in a group and a leave request's details, against the stub backend. */
public class GroupPostJobsTest extends AccountFlow {

    /**
     * J64: a seeded leave shows as a badge on the clock-in list, and its detail page shows its
     * type, times, audit trail, signature and single photo.
     */
    @Test
    public void j64_leaveDetails() throws Exception {
        // The leave's start, end and audit times are all built from this date string, so the
        // asserts below compare against the same day.
        String day = Store.today();
        synchronized (server) {    // 李明's approved sick leave over today, with a photo
            server.insert("uploads", Store.o("Id", "up-lv", "User", "u-0002", "Name", "病历.png", "Url", "/files/head.png"));
            // Files names the upload inserted just above, which gives the one child the photo grid
            // must show; the Type value is checked below to read 病假.
            server.insert("leaves", Store.parse("{Id:'lv-1',Group:'g-1',User:'u-0002',Type:1,Start:'" + day + " 08:00',End:'" + day
                    + " 19:00',Memo:'发烧需要去医院看病',Files:['up-lv'],Audits:[{User:'u-0001',Flag:0,Time:'" + day
                    + " 07:30:00',Info:'注意休息'}],Status:0,Time:'" + day + " 07:00:00'}").getAsJsonObject());
        }
        Activity group = GroupJobsTest.openGroup("13800000002", 0);
        GroupJobsTest.locate();
        Activity clock = GroupJobsTest.groupMenu(group, R.id.menu_group_attendance_clock);
        AfItemsFragment<?> f = page(clock, AfItemsFragment.class);
        // Exactly two slot rows must be loaded before the first row is searched for its badge.
        waitFor("slots", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() == 2);
        // withText yields null when no view in the row carries that text, which the next assert
        // reports.
        View badge = withText(itemView(f, 0), "请假");
        assertTrue("no leave badge", badge != null);
        badge.performClick();
        settle(300);
        Activity review = next();
        // The reason is awaited rather than asserted because the detail fills in after a load;
        // once it matches, the other fields are read directly.
        waitFor("leave", () -> "发烧需要去医院看病".equals(text(review, R.id.leave_preview_reason)));
        assertEquals("病假", text(review, R.id.leave_preview_type));
        assertEquals(day + " 08:00", text(review, R.id.leave_preview_start));
        assertEquals(day + " 19:00", text(review, R.id.leave_preview_close));
        String trail = text(review, R.id.leave_preview_dynamic);
        // The trail is passed as the failure message, so a mismatch prints the whole trail.
        assertTrue(trail, trail.contains("李明 提交申请") && trail.contains("张老师 已同意") && trail.contains("注意休息"));
        assertTrue(allText(review.getWindow().getDecorView()), allText(review.getWindow().getDecorView()).contains(" - 李明"));
        View photos = find(review.getWindow().getDecorView(), cn.renvalor.study.widget.NineSquareView.class);
        // isShown together with one child ties the photo grid to the single file listed on the
        // leave.
        assertTrue(photos.isShown() && ((android.view.ViewGroup) photos).getChildCount() == 1);
    }

    /** J55: 李明 reports to the manager with a type, receiver, share, task, an @mention and a picture. */
    @Test
    public void j55_postReport() throws Exception {
        // Storage and camera permissions are granted first so the picture picker can open without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity group = GroupJobsTest.openGroup("13800000002", 0);
        View panel = openPanel(group);
        choose(panel, R.id.group_exhibition_panel_type, 1);        // 工作日志
        choose(panel, R.id.group_exhibition_panel_receiver, 0);    // 张老师
        choose(panel, R.id.group_exhibition_panel_share, 1);       // 分享
        choose(panel, R.id.group_exhibition_panel_task, 0);
        EditText input = panel.findViewById(R.id.dip_input);
        // Typing @ starts the member picker as a new screen, which next() then takes.
        input.getText().append('@');
        settle(300);
        Activity ant = next();
        AfItemsFragment<?> members = page(ant, AfItemsFragment.class);
        // The picker must hold four members before its rows are searched.
        waitFor("members", () -> members.getItemsAdapter() != null && members.getItemsAdapter().getCount() == 4);
        // The return value is dropped; clickText below needs the rows to exist as views.
        itemView(members, 0);    // lays the list out
        clickText(ant.getWindow().getDecorView(), "王芳", 0);
        input.getText().append("今天完成了车间安全巡检");
        // The image selector's first child opens a list whose item 0 is picked below.
        find(panel, SelectImagesView.class).getChildAt(0).performClick();
        settle(300);
        pickItem(0);    // 添加图片
        pickPicture(group);
        panel.findViewById(R.id.dip_submit).performClick();
        toast("提交成功");
        GroupExhibitionFragment feed = page(group, GroupExhibitionFragment.class);
        // Three items, with the new post expected at index 0 and its content carrying the mention
        // prefix.
        waitFor("feed", () -> feed.getItemsAdapter().getCount() == 3);
        assertEquals("@王芳 今天完成了车间安全巡检", ((GroupMessage) feed.getItemsAdapter().getItem(0)).MsgBody.Content);
        // The stored row is found by its Accept id; the asserts check that the share, the task and
        // the single picture reached the server, not just the screen.
        JsonObject post = GroupJobsTest.row("groupMsgs", "Accept", "u-0001");
        assertEquals(2, Store.n(post, "ChatType"));
        assertTrue(post.toString(), Store.b(post, "Share") && "r-paper-1".equals(Store.s(post, "TaskRes")) && Store.arr(post, "Files").size() == 1);
        assertEquals("res-quest", Store.s(GroupJobsTest.row("uploads", "User", "u-0002"), "Kind"));
        // The mention notice is looked up by its full text, so any change to its wording breaks
        // the lookup; its To must be the mentioned member's id.
        JsonObject mention = GroupJobsTest.row("messages", "Content", "李明 在「安全生产一班」中@了你：@王芳 今天完成了车间安全巡检");
        assertEquals("u-0003", Store.s(mention, "To"));
    }

    /** J55 by voice: a clip held for 2 s is recorded, uploaded with the post and listed in the feed. */
    @Test
    public void j55_postVoice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity group = GroupJobsTest.openGroup("13800000002", 0);
        View panel = openPanel(group);
        choose(panel, R.id.group_exhibition_panel_receiver, 0);
        // dip_switch turns the input bar to voice, where dip_voice records while pressed.
        panel.findViewById(R.id.dip_switch).performClick();
        View record = panel.findViewById(R.id.dip_voice);
        // A down event, then settle(2000), then an up event at the same point make up the
        // two-second hold.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(2000);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        java.util.List<String> clips = find(panel, cn.renvalor.study.widget.VoiceButtons.class).getVoices();
        assertEquals(1, clips.size());
        // No real audio is captured under Robolectric, so 4000 zero bytes are written to the
        // clip's path to give the upload a non-empty file.
        java.nio.file.Files.write(new File(clips.get(0)).toPath(), new byte[4000]);    // what the microphone recorded
        panel.findViewById(R.id.dip_submit).performClick();
        toast("提交成功");
        GroupExhibitionFragment feed = page(group, GroupExhibitionFragment.class);
        waitFor("feed", () -> feed.getItemsAdapter().getCount() == 3);
        JsonObject post = GroupJobsTest.row("groupMsgs", "Accept", "u-0001");
        assertEquals(1, Store.arr(post, "Files").size());
        // The upload row's FileType is checked only against the value 1.
        assertEquals(1, Store.n(GroupJobsTest.row("uploads", "User", "u-0002"), "FileType"));
    }

    /** J55 checks: no type, no or short content, an empty required row, and the manager's link address. */
    @Test
    public void j55_checks() throws Exception {
        synchronized (server) {    // no plain message type in the group: the panel starts without a type
            GroupJobsTest.row("groups", "Id", "g-1").getAsJsonArray("ChatTypes").remove(0);
        }
        Activity group = GroupJobsTest.openGroup("13800000001", 0);
        View panel = openPanel(group);
        // The sends step through the checks in order: no type, empty text, text under 8 characters
        // (巡检完成 has 4), then an empty required row; each later send satisfies the check before it.
        send(panel, "今天完成了车间安全巡检");
        toast("请选择类型");
        choose(panel, R.id.group_exhibition_panel_type, 1);    // 阶段总结: start and end dates
        send(panel, "");
        toast("请先输入内容");
        send(panel, "巡检完成");
        toast("内容至少8个字符");
        send(panel, "今天完成了车间安全巡检");
        toast("请先完善信息");
        find(panel, SelectImagesView.class).getChildAt(0).performClick();
        settle(300);
        pickItem(2);    // 插入链接
        // Three link inputs follow: empty, then without a scheme, then a full http address; each
        // of the first two must raise its own toast.
        inputDialog("");
        toast("链接地址不能为空");
        inputDialog("www.example.com");
        toast("链接格式不正确");
        inputDialog("http://www.example.com/rule");
        assertEquals("www.example.com/rule", ((TextView) panel.findViewById(R.id.group_exhibition_panel_links)).getText().toString());
        // Three rows means none of the refused sends reached the server.
        assertEquals(3, table("groupMsgs").size());
        group.recreate();    // a rotation: the panel is recreated without its builder and closes
        settle(300);
    }

    /**
     * Replaces the input's whole text instead of appending, submits, then calls settle(600) so the
     * resulting toast can be checked.
     */
    static void send(View panel, String text) throws InterruptedException {
        ((TextView) panel.findViewById(R.id.dip_input)).setText(text);
        panel.findViewById(R.id.dip_submit).performClick();
        settle(600);
    }

    /** Answers the image picker the page started (after any other page it started for a result) with a small picture. */
    static void pickPicture(Activity host) throws Exception {
        File picture = new File(host.getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG is written so the returned file is a real, decodable picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult pick;
        // Started activities are drained in order until the chooser intent, skipping any started
        // earlier; if the queue runs out first, the null result ends the test with an exception.
        while (!Intent.ACTION_CHOOSER.equals((pick = shadow.getNextStartedActivityForResult()).intent.getAction())) {
            continue;
        }
        // The result answers the chooser's own intent and carries a file Uri to the cached
        // picture.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle(300);
    }

    /** Opens the group's input panel from its input bar. */
    static View openPanel(Activity group) throws InterruptedException {
        click(group, R.id.group_exhibition_add_panel);
        // The panel is a dialog, so its views are reached through the latest dialog's decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a panel row and picks an item of its list. */
    static void choose(View panel, int id, int item) throws InterruptedException {
        ((View) panel.findViewById(id).getParent()).performClick();
        // The tap lands on the row, which is the id's parent, and opens a list; after settle,
        // pickItem chooses the given index.
        settle(300);
        pickItem(item);
    }
}
