/*
 * Builds the app's own views in a fresh Robolectric activity per test, sizes them with layout,
 * feeds them touches made by touch, and advances the paused main looper so animations can finish.
 * It checks that TaurusHeader draws and reports its finish value, that swiping a DemoMenuListView
 * row opens its menu by the menu's width and reports the clicked item's id, that PullDownLayout
 * moves its child half as far as the finger and back, and that the emoticon filters put image
 * spans over text keys.
 */
package cn.renvalor.study.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renvalor.study.widget.emoji.QqFilter;
import cn.renvalor.study.widget.emoji.TtFilter;
import cn.renvalor.study.widget.smartdrawerlayout.ViscousFluidInterpolator;
import cn.renvalor.study.widget.swipe.DemoMenuListView;
import cn.renvalor.study.widget.taurus.TaurusHeader;

import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sj.keyboard.widget.EmoticonsEditText;

/** The app's own widgets lay out, draw and answer touches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OwnWidgetsTest {

    /**
     * EXACTLY specs force a w by h size and layout places the view at the origin, so the view has
     * a size without a parent to give it one.
     */
    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * The down time and event time are both now, and the last argument sets meta state 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void taurusHeaderDrawsAndFlies() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaurusHeader header = new TaurusHeader(activity);
        header.setPrimaryColors(0xFF2196F3, 0xFFFFFFFF);
        layout(header, 480, 200);
        header.onMoving(true, 0.8f, 160, 200, 500);
        header.onStartAnimator(null, 200, 500);
        // Half a second of looper time lets the animator started above run before the header is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Bitmap bitmap = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));
        // The value onFinish returns is pinned at 200.
        assertEquals(200, header.onFinish(null, true));
        // The interpolator must map the ends of its range to themselves, 0 to 0 and 1 to 1, within
        // 1e-4.
        assertEquals(0f, new ViscousFluidInterpolator().getInterpolation(0f), 1e-4);
        assertEquals(1f, new ViscousFluidInterpolator().getInterpolation(1f), 1e-4);
    }

    @Test
    public void menuRowsSlideOpenAndReportTheirItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DemoMenuListView list = new DemoMenuListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        List<Integer> clicked = new ArrayList<>();
        // The listener records the menu item's id and then returns false: add returns true, and
        // true && false is false.
        list.setOnMenuItemClickListener((position, menu, index) -> clicked.add(menu.getMenuItem(index).getId()) && false);
        activity.setContentView(list);
        // Laying out gives the rows a height, which sets the touch y below.
        layout(list, 480, 800);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertTrue(((TextView) row.getChildAt(0)).getText().toString().equals("a"));
        // The touches run along the vertical middle of the first row.
        float y = row.getHeight() / 2f;
        // A leftward drag from x 400 to 100, 300 pixels over two moves, then release; the idle
        // lets the row settle.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, y));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        // Fully open means the row is scrolled by exactly the width of its menu.
        assertEquals(menu.getWidth(), row.getScrollX());
        menu.getChildAt(2).performClick();
        // The third menu item, index 2, has id 30, and the one click gave exactly one entry.
        assertEquals(Arrays.asList(30), clicked);
    }

    @Test
    public void pullDownFollowsTheFingerAtHalfSpeedAndGoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullDownLayout layout = new PullDownLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        layout.addView(scroll);
        // setPullDownable names the child whose translation follows the drag.
        layout.setPullDownable(scroll);
        List<Integer> offsets = new ArrayList<>();
        layout.setOnPullDownListener(new PullDownLayout.OnPullDownListener() {
            public boolean onPulling(float fraction, int offset, int maxHeight) {
                offsets.add(offset);
                return false;
            }

            public boolean onRelease(float fraction, int offset, int maxHeight) {
                return false;
            }
        });
        layout(layout, 480, 900);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 150));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
        // The finger moved 200 pixels from the down point at y 100 to y 300, and the child moved
        // 100, half that distance.
        assertEquals(100f, scroll.getTranslationY(), 0.5f);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 300));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // After release, with onRelease returning false, the child goes back to 0 and the last
        // offset passed to onPulling is 0.
        assertEquals(0f, scroll.getTranslationY(), 0.5f);
        assertEquals(0, (int) offsets.get(offsets.size() - 1));
    }

    @Test
    public void emoticonKeysShowAsImages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // <br/> becomes a newline and every key's text stays in place; three bracketed keys give
        // only two image spans, so one key has no image.
        Spannable shown = QqFilter.spanBuilderEmoticonFilter(new TextView(activity), "hi[ecf]<br/>[adt][nokey]");
        assertEquals("hi[ecf]\n[adt][nokey]", shown.toString());
        assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        EmoticonsEditText edit = new EmoticonsEditText(activity);
        edit.addEmoticonFilter(new QqFilter());
        edit.addEmoticonFilter(new TtFilter());
        // Appending through the editable lets the filters added to the box put a span over the
        // key.
        edit.getText().append("ok[adt]");
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        // In "ok[adt]", index 6 is the closing bracket; deleting it breaks the key, and its span
        // is gone.
        edit.getText().delete(6, 7);
        assertEquals(0, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
    }
}
