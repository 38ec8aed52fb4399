package cn.renvalor.study.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.bean.DateType;
import cn.nekocode.toolbarindicator.ToolbarIndicator;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.flyco.dialog.widget.NormalDialog;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.github.mmin18.widget.RealtimeBlurView;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.yyydjk.library.DropDownMenu;
import com.zallanex.expandablelayout.ExpandableLayout;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import me.shaohui.bottomdialog.BottomDialog;
import permissions.dispatcher.PermissionUtils;
import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import static org.robolectric.Shadows.shadowOf;

/** The libs-b stand-ins (stubs/java) doing their work under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetStandInsTest {

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        return activity;
    }

    private static Bitmap render(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void roundTextViewDrawsFillAndStroke() {
        RoundTextView view = new RoundTextView(RuntimeEnvironment.getApplication());
        view.getDelegate().setStrokeWidth(4);
        view.getDelegate().setStrokeColor(Color.RED);
        view.getDelegate().setBackgroundColor(Color.BLUE);
        Bitmap bitmap = render(view, 60, 40);
        assertEquals(Color.BLUE, bitmap.getPixel(30, 20));
        assertEquals(Color.RED, bitmap.getPixel(1, 20));
        assertTrue(view.getBackground().isStateful());
        // the attributes the delegate reads by name come from stubs/res/flyco
        Application app = RuntimeEnvironment.getApplication();
        assertNotEquals(0, app.getResources().getIdentifier("rv_strokeColor", "attr", app.getPackageName()));
    }

    @Test
    public void permissionUtilsChecksGrants() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionUtils.hasSelfPermissions(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.hasSelfPermissions(app, Manifest.permission.CAMERA));
        assertTrue(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED));
        assertFalse(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertFalse(PermissionUtils.verifyPermissions());
    }

    @Test
    public void easingIsQuartOut() {
        EasingInterpolator ease = new EasingInterpolator(Ease.QUART_OUT);
        assertEquals(0f, ease.getInterpolation(0f), 1e-6);
        assertEquals(0.9375f, ease.getInterpolation(0.5f), 1e-6);
        assertEquals(1f, ease.getInterpolation(1f), 1e-6);
    }

    @Test
    public void servedShineButtonAnimatesWithTheEasingStandIn() {
        Activity activity = activity();
        com.sackcentury.shinebuttonlib.ShineButton button = new com.sackcentury.shinebuttonlib.ShineButton(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(button, new FrameLayout.LayoutParams(60, 60));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        button.init(activity);
        button.setChecked(true, true);
        button.showAnim(); // builds ShineView/ShineAnimator, which create EasingInterpolator(QUART_OUT)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(button.isChecked());
    }

    @Test
    public void datePickDialogReturnsPickedDate() {
        Activity activity = activity();
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.MAY, 5, 9, 7);
        AtomicReference<Date> picked = new AtomicReference<>();
        DatePickDialog dialog = new DatePickDialog(activity);
        dialog.setTitle("日期");
        dialog.setYearLimt(1000);
        dialog.setType(DateType.TYPE_YMDHM);
        dialog.setOnChangeLisener(null);
        dialog.setStartDate(start.getTime());
        dialog.setOnSureLisener(picked::set);
        dialog.show();
        int sure = activity.getResources().getIdentifier("sure", "id", activity.getPackageName());
        dialog.findViewById(sure).performClick();
        Calendar got = Calendar.getInstance();
        got.setTime(picked.get());
        assertEquals(2020, got.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, got.get(Calendar.MONTH));
        assertEquals(5, got.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, got.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, got.get(Calendar.MINUTE));
        assertFalse(dialog.isShowing());
    }

    enum Tab implements CustomTabEntity {
        A, B, C;

        public String getTabTitle() { return name(); }

        public int getTabSelectedIcon() { return android.R.drawable.star_on; }

        public int getTabUnselectedIcon() { return android.R.drawable.star_off; }
    }

    @Test
    public void commonTabLayoutSelectsAndShowsBadges() {
        CommonTabLayout tabs = new CommonTabLayout(activity());
        tabs.setIconWidth(25f);
        tabs.setTabData(new ArrayList<CustomTabEntity>(Arrays.asList(Tab.values())));
        AtomicInteger selected = new AtomicInteger(-1);
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            public void onTabSelect(int position) { selected.set(position); }

            public void onTabReselect(int position) { }
        });
        ViewGroup row = (ViewGroup) tabs.getChildAt(0);
        row.getChildAt(2).performClick();
        assertEquals(2, selected.get());
        tabs.showMsg(1, 120);
        MsgView msg = tabs.getMsgView(1);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals("99+", msg.getText().toString());
        tabs.showDot(0);
        assertEquals("", tabs.getMsgView(0).getText().toString());
        tabs.hideMsg(1);
        assertEquals(View.GONE, msg.getVisibility());
    }

    @Test
    public void expandableLayoutTogglesContent() {
        Activity activity = activity();
        ExpandableLayout layout = new ExpandableLayout(activity);
        View header = new TextView(activity);
        View content = new TextView(activity);
        layout.addView(header);
        layout.addView(content);
        activity.setContentView(layout);
        assertEquals(View.GONE, content.getVisibility());
        List<Boolean> events = new ArrayList<>();
        layout.setOnExpandListener(events::add);
        layout.expand();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, content.getVisibility());
        header.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(Arrays.asList(true, false), events);
    }

    @Test
    public void waveSideBarReportsTouchedIndex() {
        WaveSideBar bar = new WaveSideBar(RuntimeEnvironment.getApplication());
        bar.setIndexItems("⭐", "A", "B");
        render(bar, 100, 300);
        AtomicReference<String> index = new AtomicReference<>();
        bar.setOnSelectIndexItemListener(index::set);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 95, 299, 0));
        assertEquals("B", index.get());
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 95, 0, 0));
        assertEquals("⭐", index.get());
    }

    @Test
    public void qBadgeViewDrawsNumberOverTarget() {
        FrameLayout target = new FrameLayout(RuntimeEnvironment.getApplication());
        Badge badge = new QBadgeView(RuntimeEnvironment.getApplication()).bindTarget(target).setBadgeNumber(0);
        assertEquals(Gravity.END | Gravity.TOP, badge.getBadgeGravity());
        assertEquals(Color.TRANSPARENT, render(target, 100, 100).getPixel(92, 8));
        badge.setBadgeNumber(5);
        assertNotEquals(Color.TRANSPARENT, render(target, 100, 100).getPixel(92, 8));
        badge.setBadgeGravity(Gravity.START | Gravity.TOP).setGravityOffset(0, 0, false);
        assertNotEquals(Color.TRANSPARENT, render(target, 100, 100).getPixel(4, 8));
    }

    @Test
    public void normalDialogButtonsCallBack() {
        NormalDialog dialog = new NormalDialog(activity());
        dialog.title("t").content("c").style(NormalDialog.STYLE_ONE).contentGravity(Gravity.START);
        AtomicBoolean clicked = new AtomicBoolean();
        dialog.btnNum(2);
        dialog.btnText("later", "now");
        dialog.setOnBtnClickL(null, () -> clicked.set(true));
        dialog.show();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) root.getChildAt(0);
        ViewGroup buttons = (ViewGroup) column.getChildAt(column.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        assertTrue(clicked.get());
        buttons.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dropDownMenuOpensAndClosesPopups() {
        Activity activity = activity();
        DropDownMenu menu = new DropDownMenu(activity);
        View content = new View(activity);
        View popupA = new View(activity);
        View popupB = new View(activity);
        menu.setDropDownMenu(Arrays.asList("A", "B"), Arrays.asList(popupA, popupB), content);
        ViewGroup tabs = (ViewGroup) menu.getChildAt(0);
        TextView tabB = (TextView) tabs.getChildAt(2);
        tabB.performClick();
        assertEquals(View.VISIBLE, popupB.getVisibility());
        assertEquals(View.GONE, popupA.getVisibility());
        menu.setTabText("B2");
        menu.closeMenu();
        assertEquals("B2", tabB.getText().toString());
        assertFalse(((View) popupB.getParent()).isShown());
        assertSame(menu, content.getParent().getParent());
    }

    @Test
    public void bottomDialogInflatesLayoutForListener() {
        FragmentActivity activity = (FragmentActivity) activity();
        AtomicReference<View> bound = new AtomicReference<>();
        BottomDialog dialog = BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(bound::set)
                .setLayoutRes(android.R.layout.simple_list_item_1)
                .setDimAmount(0.1f)
                .setCancelOutside(false)
                .setTag("BottomDialog")
                .show();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(bound.get());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void matisseReturnsFilePaths() throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        Matisse.from(activity());
        Intent data = new Intent().setData(Uri.fromFile(file));
        assertEquals(Arrays.asList(file.getAbsolutePath()), Matisse.obtainPathResult(data));
    }

    @Test
    public void realtimeBlurViewBlursWhatIsBehind() {
        Activity activity = activity();
        FrameLayout root = new FrameLayout(activity);
        View left = new View(activity);
        left.setBackgroundColor(Color.RED);
        View right = new View(activity);
        right.setBackgroundColor(Color.BLUE);
        root.addView(left, new FrameLayout.LayoutParams(100, 100));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        lp.leftMargin = 100;
        root.addView(right, lp);
        RealtimeBlurView blur = new RealtimeBlurView(activity);
        blur.setOverlayColor(Color.TRANSPARENT);
        root.addView(blur, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        root.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blur.draw(new Canvas(bitmap));
        int edge = bitmap.getPixel(100, 50);
        assertTrue(Color.red(edge) > 40 && Color.blue(edge) > 40);
        int far = bitmap.getPixel(5, 50);
        assertTrue(Color.red(far) > 200 && Color.blue(far) < 50);
    }

    @Test
    public void toolbarIndicatorFollowsPager() {
        Activity activity = activity();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }

            public boolean isViewFromObject(View view, Object object) { return view == object; }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ToolbarIndicator indicator = new ToolbarIndicator(activity);
        indicator.setViewPager(pager);
        assertEquals(3, indicator.getChildCount());
        android.graphics.drawable.Drawable first = indicator.getChildAt(0).getBackground();
        pager.setCurrentItem(2, false);
        assertNotSame(first, indicator.getChildAt(0).getBackground());
        assertEquals(Color.WHITE, ((android.graphics.drawable.GradientDrawable) indicator.getChildAt(2).getBackground()).getColor().getDefaultColor());
    }
}
