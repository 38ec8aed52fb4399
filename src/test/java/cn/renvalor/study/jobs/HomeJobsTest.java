package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.renvalor.study.activity.ImagePreviewLongClickActivity;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.IndexHomeFragment;

import com.andframe.activity.AfFragmentActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lzy.ninegrid.ImageInfo;
import com.youth.banner.Banner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

/** J19–J22: the home dashboard, search, QR scan routing and rankings. */
@Config(qualifiers = "w400dp-h2400dp")
public class HomeJobsTest extends AccountFlow {

    /** J19: counts, banner, the resource, group and rank lists; items open through the routing. */
    @Test
    public void homeDashboard() throws Exception {
        Activity main = login("13800000001");
        waitFor("home counts", () -> "我的课件(3)".equals(text(main, R.id.fih_my_resources)));
        assertEquals("我的消息(1)", text(main, R.id.fih_my_message));
        assertEquals("我的考试(2/2)", text(main, R.id.fih_my_examine));
        assertEquals("我的班组社团(2)", text(main, R.id.fih_my_club));
        assertNotNull(withText(main.getWindow().getDecorView(), "新课上线：安全生产入门"));
        find(find(main.getWindow().getDecorView(), Banner.class), ImageView.class).performClick();  // an ad for a free video
        waitFor("ad counted", () -> MessagesJobsTest.row("ads", "ad-1").has("Clicks"));
        assertEquals("VideoStudyActivity", started());
        RecyclerView list = find(home(main).getView(), RecyclerView.class);
        list.scrollBy(0, 1000);     // newest first: the older items are further down
        clickText(main.getWindow().getDecorView(), "安全手册", 0);  // free document: the study page
        assertEquals("DocumentStudyActivity", started());
        clickText(main.getWindow().getDecorView(), "高处作业安全（付费）", 0);  // paid video: the preview page
        assertEquals("VideoPreviewActivity", started());
        list.scrollBy(0, -1000);
        click(main, R.id.fih_radio_club);
        clickText(main.getWindow().getDecorView(), "安全生产一班", 0);  // a joined group: its home
        assertEquals("GroupExhibitionFragment", started());
        click(main, R.id.fih_radio_rank);
        assertFalse(shown(main, R.id.fih_search));
        assertNotNull(withText(main.getWindow().getDecorView(), "学习排行"));
    }

    /** J19 load more: pulled up at its end, the resource list appends the next page (listFindResource). */
    @Test
    public void homeLoadsMore() throws Exception {
        synchronized (server) {     // more resources than one page of 15
            JsonArray resources = server.state().getAsJsonArray("resources");
            JsonObject doc = resources.get(2).getAsJsonObject();
            for (int i = 1; i <= 12; i++) {
                JsonObject more = doc.deepCopy();
                more.addProperty("Id", "r-more-" + i);
                more.addProperty("Name", String.format("补充课件%02d", i));
                more.addProperty("PlayCount", 0);
                more.addProperty("CreateTime", String.format("2025-01-%02d 09:00:00", i));
                resources.add(more);
            }
        }
        Activity main = login("13800000001");
        IndexHomeFragment home = home(main);
        waitFor("first page", () -> home.getItemsAdapter() != null && home.getItemsAdapter().getCount() == 15);
        RecyclerView list = find(home.getView(), RecyclerView.class);
        list.scrollBy(0, 100000);       // the user flings to the list's end
        settle(300);
        // and pulls it up past the footer (the layout's other way in, Android's scroll-changed callback, comes
        // only from a drawn frame, and Robolectric draws none)
        View layout = (View) list.getParent();
        int[][] gesture = {{MotionEvent.ACTION_DOWN, 1200}, {MotionEvent.ACTION_MOVE, 1150}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] step : gesture) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], 200, step[1], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        waitFor("second page", () -> home.getItemsAdapter().getCount() == 21);
        assertEquals("补充课件01", ((cn.renvalor.study.model.service3.resource.MixtureResourceFound) home.getItemsAdapter().getItem(20)).Name);
        assertEquals("补充课件07", ((cn.renvalor.study.model.service3.resource.MixtureResourceFound) home.getItemsAdapter().getItem(14)).Name);   // page 2 goes on where page 1 ended
    }

    /** J22: a ranking opens with its title and the ranked users. */
    @Test
    public void rankings() throws Exception {
        Activity main = login("13800000001");
        waitFor("home", () -> shown(main, R.id.fih_radio_rank));
        click(main, R.id.fih_radio_rank);
        clickText(main.getWindow().getDecorView(), "积分排行", 0);
        Activity rank = followStarted();
        waitFor("ranked users", () -> withText(rank.getWindow().getDecorView(), "1") != null);
        View root = rank.getWindow().getDecorView();
        assertNotNull(withText(root, "积分排行"));
        assertNotNull(withText(root, "张老师"));
    }

    /** J20: hot keys, a tapped key's results and the recent key kept; group and empty searches. */
    @Test
    public void search() throws Exception {
        Activity main = login("13800000001");
        waitFor("home", () -> shown(main, R.id.fih_search));
        click(main, R.id.fih_search);
        Activity search = followStarted();
        waitFor("hot keys", () -> withText(search.getWindow().getDecorView(), "用电安全") != null);
        pickGridItem(search, R.id.ffs_grid_hotag, "消防");
        Activity result = followStarted();
        waitFor("results", () -> withText(result.getWindow().getDecorView(), "消防知识题集") != null);
        assertTrue(server.state().toString().contains("\"消防\""));
        click(search, R.id.mtsl_search);                 // an empty key: nothing is searched
        Activity empty = followStarted();
        settle(500);
        assertNotNull(withText(empty.getWindow().getDecorView(), "请输入关键字搜索"));
        click(main, R.id.fih_radio_club);
        click(main, R.id.fih_search);
        Activity groups = followStarted();
        settle(500);
        find(groups.getWindow().getDecorView(), EditText.class).setText("消防");
        click(groups, R.id.mtsl_search);
        Activity found = followStarted();
        waitFor("groups found", () -> withText(found.getWindow().getDecorView(), "消防兴趣小组") != null);
    }

    /** J20 from the news tab: a typed key finds news; on the result page an empty key searches again (all). */
    @Test
    public void searchNews() throws Exception {
        Activity main = login("13800000001");
        clickText(main.getWindow().getDecorView(), "新闻资讯", 0);
        menu(main, R.id.titlebar_search);
        Activity search = followStarted();
        waitFor("hot keys", () -> withText(search.getWindow().getDecorView(), "急救") != null);
        find(search.getWindow().getDecorView(), EditText.class).setText("防火");
        click(search, R.id.mtsl_search);
        Activity result = followStarted();
        View root = result.getWindow().getDecorView();
        waitFor("news found", () -> withText(root, "冬季防火提示") != null);
        assertNull(withText(root, "急救知识进社区"));
        find(root, EditText.class).setText("");
        click(result, R.id.mtsl_search);
        waitFor("all news", () -> withText(root, "急救知识进社区") != null);
    }

    /** J21: each kind of scanned code reaches its screen; junk is refused; a picture's code decodes. */
    @Test
    public void scanRoutes() throws Exception {
        Activity main = login("13800000001");
        waitFor("home", () -> shown(main, R.id.fih_search));
        String[][] routes = {{"RES{#}r-doc-1", "DocumentStudyActivity"}, {"GROUP{#}g-2", "GroupExhibitionFragment"},
                {"NEWS{#}n-1", "NewsDetailFragment"}, {"SIGN-ENTER{#}qs-1", "GroupScanCheckInFragment"},
                {"ADD-GROUP{#}g-1{#}安全生产一班", "GroupScanJoinFragment"}, {"COUPON{#}c-9", "WebViewFragment"},
                {"https://example.org/a", "VIEW"}};
        for (String[] route : routes) {
            scan(main, route[0]);
            waitFor(route[1], () -> peekStarted() != null);
            assertEquals(route[0], route[1], started());
        }
        scan(main, "hello");
        toast("无效的二维码");
    }

    /** J21 from a picture: long-press a previewed image, pick 识别图中的二维码; its code opens the news item. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanPicture() throws Exception {
        Activity main = login("13800000001");
        ImageInfo image = new ImageInfo();
        image.bigImageUrl = image.thumbnailUrl = server.baseUrl() + "/qr?t=" + URLEncoder.encode("NEWS{#}n-2", "UTF-8");
        Intent intent = new Intent(main, ImagePreviewLongClickActivity.class);     // as NineSquareView opens it
        intent.putExtra("IMAGE_INFO", new ArrayList<>(Collections.singletonList(image))).putExtra("CURRENT_ITEM", 0);
        Activity preview = Robolectric.buildActivity(ImagePreviewLongClickActivity.class, intent).setup().get();
        settle(500);
        find(preview.findViewById(R.id.viewPager), ImageView.class).performLongClick();
        pickItem(0);
        waitFor("news opened", () -> peekStarted() != null && "NewsDetailFragment".equals(name(peekStarted())));
    }

    /** Presses the toolbar's scan and hands the decoded text to the scan screen, as the camera does. */
    static void scan(Activity main, String text) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(main, R.id.titlebar_scan);
        ScanQrCodeActivity scan = (ScanQrCodeActivity) followStarted();
        scan.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        settle(300);
    }

    static IndexHomeFragment home(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof IndexHomeFragment) {
                    return (IndexHomeFragment) c;
                }
            }
        }
        throw new AssertionError("no home tab");
    }

    static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The screen the app started last (a fragment's or activity's simple name, or the intent action). */
    static String started() throws InterruptedException {
        settle(200);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return name(next);
    }

    static String name(Intent next) {
        String fragment = next.getStringExtra(AfFragmentActivity.EXTRA_FRAGMENT);
        String name = fragment != null ? fragment : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
        return name.substring(name.lastIndexOf('.') + 1).replace("$", ".");
    }

    static void pickGridItem(Activity activity, int gridId, String text) throws InterruptedException {
        AdapterView<?> grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (withText(grid.getChildAt(i), text) != null) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                settle(300);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
