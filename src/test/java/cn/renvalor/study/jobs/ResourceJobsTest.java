package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.activity.DocumentStudyActivity;
import cn.renvalor.study.activity.VideoPreviewActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.DetailResourceExampleFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentPreviewFragment;
import com.andframe.activity.AfFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import cn.renvalor.study.activity.VideoStudyActivity;

import org.junit.Test;

/** J27–J40: open, preview, buy, study, collect, share, comment, ask, note learning resources. */
@Config(qualifiers = "w400dp-h4000dp")
public class ResourceJobsTest extends AccountFlow {

    /** The next activity the app started (skipping system intents), or null. */
    static Intent started() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && i.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return i;
    }

    /** J27: home list items and the banner's ad open by kind and price: a free video its study page, a paid one its preview. */
    @Test
    public void openFromHome() throws Exception {
        MessagesJobsTest.row("ads", "ad-1").addProperty("RelId", "r-video-2");     // the banner's ad: for the paid video
        Activity main = home();
        find(find(main.getWindow().getDecorView(), com.youth.banner.Banner.class), android.widget.ImageView.class).performClick();
        assertEquals(VideoPreviewActivity.class, next().getClass());
        tap(main, "安全生产入门");
        assertEquals(VideoStudyActivity.class, next().getClass());
        tap(main, "高处作业安全（付费）");
        assertEquals(VideoPreviewActivity.class, next().getClass());
    }

    /** Logs in as user 02 and waits for the home list. */
    static Activity home() throws InterruptedException {
        Activity main = login("13800000002");
        waitFor("home list", () -> withText(main.getWindow().getDecorView(), "安全手册") != null);
        return main;
    }

    static String me() {
        return server.userByPhone("13800000002").get("Id").getAsString();
    }

    static int rows(String table, String key, String res) {
        synchronized (server) {
            int n = 0;
            for (com.google.gson.JsonElement e : server.state().getAsJsonArray(table)) {
                n += e.getAsJsonObject().get(key).getAsString().equals(res) ? 1 : 0;
            }
            return n;
        }
    }

    /** J27 gate: a bought item opens nothing on another phone model, nor delisted, after its training or short of its hours. */
    @Test
    public void normalCodeGate() throws Exception {
        server.grant(me(), "r-video-2");
        synchronized (server) {
            server.state().getAsJsonArray("purchases").get(0).getAsJsonObject().addProperty("MobileModel", "other");
        }
        Activity main = home();
        String[] tips = {"", "关联资源已下架或不可用", "当前手机型号非购买资源所用手机型号", "本期培训已结束", "还需学习 2 学时"};
        for (int code : new int[] {2, 1, 3, 4}) {
            synchronized (server) {    // the resource's own state on the backend, with the text the app shows for code 4
                for (com.google.gson.JsonElement e : server.state().getAsJsonArray("resources")) {
                    if (e.getAsJsonObject().get("Id").getAsString().equals("r-video-2") && code != 2) {
                        e.getAsJsonObject().addProperty("NormalCode", code);
                        e.getAsJsonObject().addProperty("ExceptInfo", tips[4]);
                    }
                }
            }
            click(main, R.id.fih_my_resources);
            Activity mine = next();
            waitFor("my list", () -> withText(mine.getWindow().getDecorView(), "高处作业安全（付费）") != null);
            tap(mine, "高处作业安全（付费）");
            if (code == 1) {
                toast(tips[1]);
            } else {
                assertTrue(dialogMessage(), dialogMessage().contains(tips[code]));
            }
            assertNull(started());
        }
    }

    /** J28, J29: a paid video's trial ends with the buy prompt, then buy it: the checks, and Alipay answers unpaid. */
    @Test
    public void previewAndBuyUnpaid() throws Exception {
        Activity main = home();
        tap(main, "高处作业安全（付费）");
        Activity preview = next();
        waitFor("preview", () -> text(preview, R.id.detail_author).equals("示例培训中心"));
        assertTrue(text(preview, R.id.detail_price).startsWith("9.9"));
        click(preview, R.id.detail_play);
        settle(65000);    // the trial plays its 60 s (or half the video) and stops with the buy prompt
        assertTrue(dialogMessage(), dialogMessage().contains("试播结束"));
        press("立即购买");
        Activity buy = next();
        assertEquals("高处作业安全（付费）", text(buy, R.id.fmp_res_name));
        click(buy, R.id.fmp_pay);
        assertEquals("请先选择支付方式", lastToast());
        click(buy, R.id.fmp_alipay_lyt);
        click(buy, R.id.fmp_pay);
        assertEquals("请先勾选同意付费服务协议", lastToast());
        ((android.widget.CheckBox) buy.findViewById(R.id.fmp_agreement_check)).setChecked(true);
        click(buy, R.id.fmp_pay);
        toast("支付已取消");
        assertFalse(buy.isFinishing());
        assertEquals(0, rows("purchases", "Res", "r-video-2"));
    }

    /** J29 paid by test code: my resources then open the study page of the bought video. */
    @Test
    public void boughtOpensStudy() throws Exception {
        server.grant(me(), "r-video-2");
        Activity main = home();
        click(main, R.id.fih_my_resources);
        Activity mine = next();
        waitFor("my list", () -> withText(mine.getWindow().getDecorView(), "高处作业安全（付费）") != null);
        tap(mine, "高处作业安全（付费）");
        assertEquals(VideoStudyActivity.class, next().getClass());
    }

    /** J34: collect a video from its study page. */
    @Test
    public void collect() throws Exception {
        Activity main = home();
        tap(main, "安全生产入门");
        Activity study = next();
        settle(1500);
        click(study, R.id.toolbar_collect);
        toast("收藏成功");
        assertEquals(1, rows("collects", "Res", "r-video-1"));
        click(main, R.id.mine_collect_resource_lyt);
        Activity mine = next();
        waitFor("my collections", () -> withText(mine.getWindow().getDecorView(), "安全生产入门") != null);
    }

    /** J36: comment and rate from the comment tab; the length and grade checks. */
    @Test
    public void commentAndRate() throws Exception {
        Activity main = home();
        tap(main, "安全生产入门");
        Activity study = next();
        View panel = panel(study, R.id.detail_comment);
        ((TextView) panel.findViewById(R.id.dip_input)).setText("好课");
        panel.findViewById(R.id.dip_submit).performClick();
        assertEquals("评论至少四个字", lastToast());
        ((TextView) panel.findViewById(R.id.dip_input)).setText("讲得很清楚");
        panel.findViewById(R.id.dip_submit).performClick();
        assertEquals("评分最少半星", lastToast());
        ((android.widget.RatingBar) panel.findViewById(R.id.dip_grade)).setRating(4);
        panel.findViewById(R.id.dip_submit).performClick();
        waitFor("remark", () -> rows("remarks", "Ref", "r-video-1") == 2);
    }

    /** J33: the free course shows its free items and its chapter; a chapter item opens inside the course, so its progress carries the course. */
    @Test
    public void studyCourse() throws Exception {
        Activity main = home();
        tap(main, "新员工入职课程");
        Activity course = next();
        View free = course.findViewById(R.id.detail_recycler_resource);
        waitFor("free items", () -> withText(free, "消防知识题集") != null && withText(free, "安全生产入门") != null);
        View tree = course.findViewById(R.id.detail_recycler_directory);
        assertNull(withText(tree, "安全手册"));
        tap(tree, "第一章 入门");
        assertNotNull(withText(tree, "消防知识题集"));
        tap(tree, "安全手册");
        Intent open = started();
        assertEquals("r-pack-2", open.getStringExtra("EXTRA_PACK"));
        readFirstPage(open);
        waitFor("page record in the course", () -> {
            synchronized (server) {
                return server.state().getAsJsonArray("progress").toString().contains("\"Pack\":\"r-pack-2\"");
            }
        });
    }

    /** J28: the paid course's preview shows its description and directory; directory items open their own previews with buy hidden. */
    @Test
    public void previewCourse() throws Exception {
        Activity main = home();
        tap(main, "安全员进阶课程（付费）");
        Activity preview = next();
        waitFor("course preview", () -> "安全员进阶课程（付费）".equals(text(preview, R.id.detail_title)));
        assertEquals("进阶课程包。", text(preview, R.id.detail_description).trim());
        assertTrue(text(preview, R.id.detail_price).startsWith("19.9"));
        waitFor("directory", () -> withText(preview.getWindow().getDecorView(), "第二章 进阶") != null);
        tap(preview, "第二章 进阶");
        tap(preview, "高处作业安全（付费）");
        Activity video = next();
        assertEquals(VideoPreviewActivity.class, video.getClass());
        waitFor("video preview", () -> "示例培训中心".equals(text(video, R.id.detail_author)));
        assertFalse(shown(video, R.id.detail_buy));
        tap(preview, "第一章 基础");
        tap(preview, "安全手册");
        Activity doc = next();
        assertEquals(DetailDocumentPreviewFragment.class, ((AfFragmentActivity) doc).getFragment().getClass());
        waitFor("document preview", () -> "安全手册".equals(text(doc, R.id.detail_title)));
        assertFalse(shown(doc, R.id.detail_buy));
    }

    /** J28: a paid document's and a paid example's previews show title and price; their buy opens the purchase page. */
    @Test
    public void previewDocumentAndExample() throws Exception {
        synchronized (server) {
            for (com.google.gson.JsonElement e : server.state().getAsJsonArray("resources")) {
                String id = e.getAsJsonObject().get("Id").getAsString();
                e.getAsJsonObject().addProperty("Price", id.equals("r-doc-1") ? 5 : id.equals("r-ex-1") ? 3 : e.getAsJsonObject().get("Price").getAsDouble());
            }
        }
        Activity main = home();
        String[][] cases = {{"安全手册", "5"}, {"消防知识题集", "3"}};
        Class<?>[] pages = {DetailDocumentPreviewFragment.class, DetailResourceExampleFragment.class};
        for (int i = 0; i < 2; i++) {
            String name = cases[i][0];
            tap(main, name);
            Activity preview = next();
            assertEquals(pages[i], ((AfFragmentActivity) preview).getFragment().getClass());
            waitFor("preview " + name, () -> name.equals(text(preview, R.id.detail_title)));
            assertEquals(cases[i][1] + " 元", text(preview, R.id.detail_price));
            tap(preview, "立即购买");
            assertEquals(name, text(next(), R.id.fmp_res_name));
        }
    }

    /** Opens the free video's study page from home. */
    static Activity studyVideo() throws InterruptedException {
        Activity main = home();
        tap(main, "安全生产入门");
        Activity study = next();
        settle(1500);
        return study;
    }

    /** Picks a tab of the study page and opens its input panel. */
    static View panel(Activity study, int tab) throws InterruptedException {
        ((android.widget.RadioButton) study.findViewById(R.id.detail_directory)).setChecked(true);
        settle(300);
        ((android.widget.RadioButton) study.findViewById(tab)).setChecked(true);
        settle(300);
        click(study, R.id.bottomInputBar);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void send(View panel, String text) throws InterruptedException {
        ((TextView) panel.findViewById(R.id.dip_input)).setText(text);
        panel.findViewById(R.id.dip_submit).performClick();
        settle(300);
    }

    /** J37: ask a question on the video; too short, then posted. */
    @Test
    public void askQuestion() throws Exception {
        View panel = panel(studyVideo(), R.id.detail_question);
        send(panel, "");
        assertEquals("请先输入问题内容", lastToast());
        send(panel, "为什么");
        assertEquals("问题至少四个字", lastToast());
        send(panel, "高处作业为什么一定要系安全带？");
        waitFor("question", () -> rows("questions", "Res", "r-video-1") == 1);
    }

    /** J38: take a note on the video; too short, then posted. */
    @Test
    public void takeNote() throws Exception {
        View panel = panel(studyVideo(), R.id.detail_notes);
        send(panel, "要点");
        assertEquals("笔记至少四个字", lastToast());
        send(panel, "安全第一，预防为主");
        waitFor("note", () -> rows("notes", "Res", "r-video-1") == 1);
    }

    /** J31: playing the video records the watched minute on the backend. */
    @Test
    public void studyVideoProgress() throws Exception {
        Activity study = studyVideo();
        ((android.widget.RadioButton) study.findViewById(R.id.detail_directory)).setChecked(true);
        waitFor("chapters", () -> withText(study.getWindow().getDecorView(), "第三节 案例") != null);
        assertEquals("3 条", text(study, R.id.fdvd_list_count));
        assertEquals("安全生产入门", text(study, R.id.fdvc_title));
        click(study, R.id.detail_play);
        settle(65000);
        waitFor("progress", () -> rows("progress", "Res", "r-video-1") == 1);
    }

    /** J28, J36, J39: the attachment sheet and the full comment page open from the study page; like a comment. */
    @Test
    public void commentsAndAttachments() throws Exception {
        Activity study = studyVideo();
        click(study, R.id.detail_attach_count);
        assertEquals(BottomSheetDialogActivity.class, next().getClass());
        click(study, R.id.fdvc_header);
        Activity all = next();
        waitFor("comments", () -> withText(all.getWindow().getDecorView(), "讲得很清楚。") != null);
        View like = find(all.getWindow().getDecorView(), com.sackcentury.shinebuttonlib.ShineButton.class);
        like.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("like", () -> {
            synchronized (server) {
                return server.state().getAsJsonArray("remarks").get(0).getAsJsonObject().getAsJsonArray("Likes").size() == 1;
            }
        });
    }

    /** J40: a voice clip on a comment plays; its first play marks it heard on the backend, once. */
    @Test
    public void playVoice() throws Exception {
        synchronized (server) {
            server.insert("uploads", new com.google.gson.JsonParser().parse("{Id:'v-1',Name:'tip.amr',FileType:1,Size:8000,"
                    + "Url:'/files/tip.amr',ReadBy:[]}").getAsJsonObject());
            server.state().getAsJsonArray("remarks").get(0).getAsJsonObject().getAsJsonArray("Files").add("v-1");
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity study = studyVideo();
        ((android.widget.RadioButton) study.findViewById(R.id.detail_directory)).setChecked(true);
        settle(300);
        ((android.widget.RadioButton) study.findViewById(R.id.detail_comment)).setChecked(true);
        waitFor("voice clip", () -> withText(study.getWindow().getDecorView(), "5\"") != null);
        View dot = study.findViewById(R.id.voice_new);
        assertTrue(dot.isShown());
        for (int i = 0; i < 3; i++) {
            tap(study, "5\"");
        }
        waitFor("heard", () -> table("uploads").get(0).getAsJsonObject().getAsJsonArray("ReadBy").size() == 1);
        assertFalse(dot.isShown());
        settle(500);
        assertEquals("[\"" + me() + "\"]", table("uploads").get(0).getAsJsonObject().getAsJsonArray("ReadBy").toString());
    }

    /** J35: share the video to a user in the app: the empty key and nobody-selected checks, then sent. */
    @Test
    public void shareInApp() throws Exception {
        Activity study = studyVideo();
        click(study, R.id.toolbar_share);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "站内");
        Activity select = next();
        click(select, R.id.fsu_search_btn);
        assertEquals("请输入关键词", lastToast());
        type(select, R.id.fsu_search_intput, "13800000003");
        click(select, R.id.fsu_search_btn);
        String name = server.userByPhone("13800000003").get("Name").getAsString();
        waitFor("found user", () -> withText(select.getWindow().getDecorView(), name) != null);
        tap(select, "提交");
        assertEquals("请先选择用户", lastToast());
        tap(select, name);
        tap(select, "提交");
        toast("分享成功");
        assertEquals(2, rows("messages", "To", server.userByPhone("13800000003").get("Id").getAsString()));
    }

    /** J30 (debug builds): recharge coins: the method check, then Alipay answers unpaid and the balance stays. */
    @Test
    public void rechargeUnpaid() throws Exception {
        java.lang.reflect.Field debug = com.andframe.application.AfApp.class.getDeclaredField("mDebug");
        debug.setAccessible(true);
        debug.set(com.andframe.application.AfApp.get(), true);
        Activity main = home();
        main.findViewById(R.id.mine_avatar).performLongClick();
        settle(600);
        Activity page = next();
        waitFor("coin suits", () -> withText(page.getWindow().getDecorView(), "60 学币") != null);
        String balance = text(page, R.id.fmr_coin);
        click(page, R.id.fmr_pay);
        assertEquals("请先选择支付方式", lastToast());
        click(page, R.id.fmr_alipay_lyt);
        click(page, R.id.fmr_pay);
        toast("支付已取消");
        assertEquals(balance, text(page, R.id.fmr_coin));
        assertFalse(page.isFinishing());
    }

    /** J27, J32: a free document opens its reader from home; reading its page for some seconds records that page when the reader closes. */
    @Test
    public void readDocumentPage() throws Exception {
        Activity main = home();
        tap(main, "安全手册");
        assertEquals(DocumentStudyActivity.class.getName(), started().getComponent().getClassName());
        readFirstPage(started());
        waitFor("page record", () -> {
            synchronized (server) {
                return server.state().getAsJsonArray("progress").toString().contains("\"Pages\":[\"1\"]");
            }
        });
    }

    /** Opens the reader, sees its 目录 tab's chapter and count, stays on its first page for 3 s (timed on the wall clock) and closes it. */
    private static void readFirstPage(Intent open) throws InterruptedException {
        org.robolectric.android.controller.ActivityController<DocumentStudyActivity> reader =
                Robolectric.buildActivity(DocumentStudyActivity.class, open).setup();
        settle(500);
        ((android.widget.RadioButton) reader.get().findViewById(R.id.fdd_directory)).setChecked(true);
        waitFor("chapters", () -> withText(reader.get().getWindow().getDecorView(), "全文") != null);
        assertEquals("1 条", text(reader.get(), R.id.fdvd_list_count));
        Thread.sleep(3100);
        reader.pause().stop().destroy();
    }
}
