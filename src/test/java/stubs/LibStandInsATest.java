package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.ImagePreviewActivity;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.widget.EmoticonFilter;
import sj.keyboard.widget.EmoticonsEditText;

/** The libs-a stand-ins do their work: refresh, blur, playback, banner, nine-grid, PDF, emoticons. */
@RunWith(RobolectricTestRunner.class)
public class LibStandInsATest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    @Test
    public void refreshLayoutPullsToRefreshAndLoadsMore() {
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        View content = new View(activity);
        layout.addView(content);
        int[] calls = new int[3];
        layout.setOnRefreshListener(l -> calls[0]++);
        layout.setOnLoadMoreListener(l -> calls[1]++).setEnableLoadMore(true);
        layout.setOnMultiPurposeListener(new com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                calls[2] = Math.max(calls[2], offset);
            }
        });
        activity.setContentView(layout);
        layout(layout, 480, 800);

        drag(layout, 100, 140); // too short: springs back
        idle(1000);
        assertEquals(0, calls[0]);
        assertEquals(0f, content.getTranslationY(), 0);

        drag(layout, 100, 500);
        assertEquals(1, calls[0]);
        assertTrue(layout.isRefreshing());
        assertTrue(calls[2] > 60);
        layout.finishRefresh();
        idle(1000);
        assertFalse(layout.isRefreshing());
        assertEquals(0f, content.getTranslationY(), 0);

        layout(layout, 480, 800);
        drag(layout, 600, 200);
        assertEquals(1, calls[1]);
        assertTrue(layout.isLoading());
        layout.finishLoadMore();
        idle(1000);
        assertFalse(layout.isLoading());

        layout.setEnableRefresh(false);
        drag(layout, 100, 500);
        assertEquals(1, calls[0]);
    }

    @Test
    public void refreshLayoutLoadsMoreAtTheEndOfAScroll() throws Exception {
        java.lang.reflect.Method scrolled = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        View tall = new View(activity);
        tall.setMinimumHeight(2000);
        scroll.addView(tall);
        layout.addView(scroll);
        int[] loads = {0};
        layout.setOnLoadMoreListener(l -> loads[0]++).setEnableLoadMore(true);
        activity.setContentView(layout);
        layout(layout, 480, 800);
        scroll.scrollTo(0, 500);
        scrolled.invoke(layout.getViewTreeObserver());
        assertEquals(0, loads[0]);
        scroll.scrollTo(0, 1200);
        scrolled.invoke(layout.getViewTreeObserver());
        assertEquals(1, loads[0]);
        assertTrue(layout.isLoading());
    }

    @Test
    public void blurSpreadsAnEdge() {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) image.setPixel(x, y, x < 10 ? 0xFF000000 : 0xFFFFFFFF);
        RenderScript rs = RenderScript.create(activity);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation in = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation out = Allocation.createTyped(rs, in.getType());
        blur.setRadius(5);
        blur.setInput(in);
        blur.forEach(out);
        Bitmap result = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        out.copyTo(result);
        int edge = result.getPixel(9, 10) & 0xff, far = result.getPixel(0, 10) & 0xff;
        assertTrue("edge grey: " + edge, edge > 40 && edge < 215);
        assertTrue("far stays dark: " + far, far < 20);
    }

    @Test
    public void videoPlaysOnTheClockSeeksAndCompletes() throws Exception {
        StandardGSYVideoPlayer player = new StandardGSYVideoPlayer(activity);
        activity.setContentView(player);
        List<String> events = new ArrayList<>();
        int[] lastProgress = {-1};
        player.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override public void onPrepared(String url, Object... objects) { events.add("prepared"); }
            @Override public void onAutoComplete(String url, Object... objects) { events.add("complete"); }
            @Override public void onEnterFullscreen(String url, Object... objects) { events.add("enter"); }
            @Override public void onQuitFullscreen(String url, Object... objects) { events.add("quit"); }
        });
        player.setGSYVideoProgressListener((progress, sec, position, duration) -> lastProgress[0] = progress);
        player.setUp("file:///sdcard/none.mp4", false, "title");
        player.startPlayLogic();
        for (int i = 0; i < 100 && player.getCurrentState() != GSYBaseVideoPlayer.CURRENT_STATE_PLAYING; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertEquals(60_000, player.getDuration()); // no decoder: the default duration
        idle(6_000);
        long position = GSYVideoManager.instance().getCurrentPosition();
        assertTrue("position " + position, position >= 5_900 && position <= 6_100);
        assertTrue("progress " + lastProgress[0], lastProgress[0] == 9 || lastProgress[0] == 10);

        player.onVideoPause();
        idle(5_000);
        assertEquals(position, GSYVideoManager.instance().getCurrentPosition());
        player.onVideoResume();

        GSYBaseVideoPlayer full = player.startWindowFullscreen(activity, false, false);
        assertNotNull(activity.findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID));
        assertEquals(full, player.getCurrentPlayer());
        assertTrue(GSYVideoManager.backFromWindowFull(activity));
        assertNull(activity.findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID));

        player.seekTo(59_000);
        idle(1_500);
        assertEquals(Arrays.asList("prepared", "enter", "quit", "complete"), events);
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.getCurrentState());
        player.release();
    }

    @Test
    public void bannerPagesThroughItsImages() {
        Banner banner = new Banner(activity);
        List<Object> shown = new ArrayList<>();
        int[] clicked = {-1};
        banner.setDelayTime(3000).setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(android.content.Context context, Object path, ImageView imageView) {
                shown.add(path);
            }
        });
        banner.setBannerAnimation(Transformer.Stack).setBannerStyle(5).setOnBannerListener(p -> clicked[0] = p);
        banner.setImages(Arrays.asList("a", "b", "c")).setBannerTitles(Arrays.asList("A", "B", "C"));
        activity.setContentView(banner);
        banner.start();
        layout(banner, 480, 200);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        idle(3100);
        assertEquals(1, pager.getCurrentItem());
        idle(6100);
        assertEquals(0, pager.getCurrentItem());
        banner.stopAutoPlay();
        idle(6100);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown.contains("a") && shown.contains("b"));
    }

    @Test
    public void nineGridLaysOutAndOpensThePreview() {
        List<String> loaded = new ArrayList<>();
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override public void onDisplayImage(android.content.Context c, ImageView v, String url) { loaded.add(url); }
            @Override public Bitmap getCacheImage(String url) { return null; }
        });
        List<ImageInfo> images = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl("t" + i);
            info.setBigImageUrl("b" + i);
            images.add(info);
        }
        NineGridView grid = new NineGridView(activity);
        grid.setAdapter(new NineGridViewClickAdapter(activity, images));
        activity.setContentView(grid);
        layout(grid, 306, 1000);
        assertEquals(4, grid.getChildCount());
        assertEquals(Arrays.asList("t0", "t1", "t2", "t3"), loaded);
        assertEquals(103, grid.getChildAt(3).getLeft()); // 2 x 2, cells of (306 - 2 * 3) / 3 plus 3 spacing
        assertEquals(203, grid.getMeasuredHeight());
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("CURRENT_ITEM", -1));

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        int id = preview.getResources().getIdentifier("viewPager", "id", preview.getPackageName());
        ViewPager pager = preview.findViewById(id);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(loaded.contains("b1"));
    }

    @Test
    public void pdfPagerCountsAndRendersPages() throws Exception {
        File pdf = File.createTempFile("doc", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                    + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 600 800]>> endobj\n"
                    + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
                    + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 800 400]>> endobj\n"
                    + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1"));
        }
        PDFPagerAdapter adapter = new PDFPagerAdapter.Builder(activity).setPdfPath(pdf.getPath()).setTitle("t").create();
        assertNull(adapter.getErrorMessage());
        assertEquals(2, adapter.getCount());
        assertEquals(adapter.getParams().getWidth() * 4 / 3, adapter.getParams().getHeight(), 1);
        assertEquals("第2页", adapter.getBookmarks().get(1).getTitle());
        FrameLayout container = new FrameLayout(activity);
        ImageView page = (ImageView) adapter.instantiateItem(container, 1);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(adapter.getParams().getWidth() / 2, bitmap.getHeight(), 1);
        adapter.close();

        File junk = File.createTempFile("junk", ".pdf");
        PDFPagerAdapter bad = new PDFPagerAdapter.Builder(activity).setPdfPath(junk.getPath()).create();
        assertNotNull(bad.getErrorMessage());
        assertEquals(0, bad.getCount());
    }

    @Test
    public void emoticonKeyboardInsertsEmoticons() {
        ArrayList<EmoticonEntity> list = new ArrayList<>();
        for (int i = 0; i < 25; i++) list.add(new EmoticonEntity("[e" + i + "]"));
        EmoticonPageSetEntity set = new EmoticonPageSetEntity.Builder<EmoticonEntity>().setEmoticonList(list)
                .setLine(3).setRow(7).setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST).build();
        assertEquals(2, set.getPageCount());
        EmoticonsEditText edit = new EmoticonsEditText(activity);
        List<CharSequence> filtered = new ArrayList<>();
        edit.addEmoticonFilter(new EmoticonFilter() {
            @Override
            public void filter(android.widget.EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
                filtered.add(text.subSequence(start, start + lengthAfter));
            }
        });
        EmoticonPageEntity page = (EmoticonPageEntity) set.getPageEntityList().get(1);
        EmoticonsAdapter<EmoticonEntity> adapter = new EmoticonsAdapter<>(activity, page, (o, type, del) -> {
            if (!del) edit.getText().insert(edit.getSelectionStart(), ((EmoticonEntity) o).getContent());
        });
        assertEquals(21, adapter.getCount());
        assertTrue(adapter.isDelBtn(20));
        assertNull(adapter.getItem(19));
        ViewGroup parent = new FrameLayout(activity);
        new FrameLayout(activity).addView(parent);
        adapter.getView(0, null, parent).performClick();
        assertEquals("[e20]", edit.getText().toString());
        assertEquals("[e20]", filtered.get(filtered.size() - 1).toString());
    }
}
