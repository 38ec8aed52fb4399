/*
 * Robolectric tests that build one small subclass of each com.valnora base screen, run it through
 * setup, and check what it shows or loads. Loading screens store what they loaded in fields, and
 * the tests poll those fields with waitFor, which idles the main looper so that posted results get
 * delivered. Plain is also the host for the permission checks. The fragments are opened inside
 * ApFragmentActivity from an intent naming their class.
 */
package com.valnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.activity.ApActivity;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.activity.ApItemsActivity;
import com.valnora.activity.ApItemsCommonActivity;
import com.valnora.activity.ApLoadActivity;
import com.valnora.activity.ApMainActivity;
import com.valnora.activity.ApStatusActivity;
import com.valnora.annotation.BindTitle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.valnora.application.ApApp;
import com.valnora.fragment.ApFragment;
import com.valnora.fragment.ApLoadFragment;
import com.valnora.impl.ApStatusHelper;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A screen of each base kind of com.valnora opens, loads and applies its status bar annotations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApApp.class)
public class ApPagersTest {

    /**
     * Plain puts both status bar annotations on a bare ApActivity:
     * plainActivityAppliesStatusBarAnnotations expects a translucent window with a transparent
     * status bar color, and the Toolbar's top padding equal to the status bar height.
     */
    @BindLayout(R.layout.valnora_items_common)
    @StatusBarTranslucent(0f)
    @StatusBarPaddingType(Toolbar.class)
    public static class Plain extends ApActivity {
    }

    /**
     * Main carries no status bar annotation, so mainActivityOpens expects a window that is not
     * translucent but still has the toolbar from the bound layout.
     */
    @BindLayout(R.layout.valnora_items_common)
    public static class Main extends ApMainActivity {
    }

    @BindLayout(R.layout.valnora_items_common)
    public static class Status extends ApStatusActivity<String> {
        /**
         * Stays null until onTaskLoaded runs, and that null is what the waitFor condition in
         * statusAndLoadActivitiesLoadTheirModel polls on.
         */
        String loaded;

        @Override
        public String onTaskLoading() {
            // Each loading screen returns its own fixed string, so the test can tell which
            // screen's result reached which field.
            return "status";
        }

        @Override
        public void onTaskLoaded(String item) {
            loaded = item;
        }
    }

    @BindLayout(R.layout.valnora_items_common)
    public static class Load extends ApLoadActivity<String> {
        /**
         * Same role as Status.loaded: set only once the load has delivered, and null until then.
         */
        String loaded;

        @Override
        public String onTaskLoading() {
            return "load";
        }

        @Override
        public void onTaskLoaded(String item) {
            loaded = item;
        }
    }

    /**
     * Shared by Items and Common: each row is a bare TextView whose text is the row's string.
     */
    static ItemViewer<String> textItem() {
        return new ItemViewer<String>() {
            @Override
            public View onCreateView(Context context, ViewGroup parent) {
                return new TextView(context);
            }

            @Override
            public void onBinding(View view, String model, int position) {
                ((TextView) view).setText(model);
            }
        };
    }

    @BindLayout(R.layout.valnora_items_common)
    public static class Items extends ApItemsActivity<String> {
        @Override
        public List<String> onTaskLoadList(Paging paging) {
            return Arrays.asList("a", "b", "c");
        }

        @Override
        public ItemViewer<String> newItemViewer(int viewType) {
            return textItem();
        }

        int count() {
            // mAdapter can still be null before the first list is bound, so this reports 0 instead
            // of throwing; waitFor can then poll it from the start.
            return mAdapter == null ? 0 : mAdapter.size();
        }
    }

    /**
     * Common has no BindLayout, unlike the other screens, yet the test expects this title in
     * R.id.toolbar_title.
     */
    @BindTitle(title = "标题")
    public static class Common extends ApItemsCommonActivity<String> {
        @Override
        public List<String> onTaskLoadList(Paging paging) {
            return Arrays.asList("x", "y");
        }

        @Override
        public ItemViewer<String> newItemViewer(int viewType) {
            return textItem();
        }

        int count() {
            return mAdapter == null ? 0 : mAdapter.size();
        }
    }

    @BindLayout(R.layout.valnora_item_common)
    public static class PlainFragment extends ApFragment {
    }

    @BindLayout(R.layout.valnora_item_common)
    public static class LoadFragment extends ApLoadFragment<String> {
        /**
         * Static, because the test reaches this fragment only through its host activity and reads
         * the value without an instance.
         */
        static String shown;

        @Override
        public void onViewCreated() {
            // The model is set before super.onViewCreated(). fragmentActivityHostsFragments then
            // expects onTaskLoaded to have received "cached" right after setup, with no waitFor.
            setModel("cached");
            super.onViewCreated();
        }

        @Override
        public void onTaskLoaded(String item) {
            shown = item;
        }
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 s), and idles the main looper each round so
     * that posted load results run. A timeout does not fail here; the asserts that follow report
     * it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything that was posted after the condition first became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plainActivityAppliesStatusBarAnnotations() {
        Plain activity = Robolectric.buildActivity(Plain.class).setup().get();
        assertTrue(ApStatusHelper.isTranslucent(activity));
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(ApStatusHelper.getStatusBarHeight(activity), toolbar.getPaddingTop());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mainActivityOpens() {
        Main activity = Robolectric.buildActivity(Main.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertFalse(ApStatusHelper.isTranslucent(activity));
    }

    @Test
    public void statusAndLoadActivitiesLoadTheirModel() throws Exception {
        Status status = Robolectric.buildActivity(Status.class).setup().get();
        Load load = Robolectric.buildActivity(Load.class).setup().get();
        // Both activities are set up before waiting, so their loads run side by side and one wait
        // covers both.
        waitFor(() -> status.loaded != null && load.loaded != null);
        assertEquals("status", status.loaded);
        assertEquals("load", load.loaded);
    }

    @Test
    public void itemsActivitiesLoadTheirList() throws Exception {
        Items items = Robolectric.buildActivity(Items.class).setup().get();
        Common common = Robolectric.buildActivity(Common.class).setup().get();
        waitFor(() -> items.count() == 3 && common.count() == 2);
        assertEquals(3, items.count());
        assertEquals(2, common.count());
        TextView title = common.findViewById(R.id.toolbar_title);
        assertEquals("标题", title.getText().toString());
        // The click listener is empty; the check is only that setting the action text makes the
        // right-hand toolbar text visible.
        common.setToolbarActionTxt("选择", v -> { });
        assertEquals(View.VISIBLE, common.findViewById(R.id.toolbar_right_txt).getVisibility());
    }

    @Test
    public void permissionActionsWaitForTheGrant() {
        Plain activity = Robolectric.buildActivity(Plain.class).setup().get();
        // A one-element array, so the lambdas can increment a counter that a plain local could
        // not.
        int[] runs = {0};
        activity.doCameraWithPermissionCheck(() -> runs[0]++);
        // Robolectric grants no runtime permission by default, so the camera action waits for a
        // request, which gets code 0.
        assertEquals(0, runs[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        // Reporting the grant for code 0 runs the pending action once: runs goes from 0 to 1.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runs[0]);
        activity.doLocationWithPermissionCheck(() -> runs[0]++);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Empty permission and result arrays count as not granted, so the location action (code 1)
        // does not run and runs stays at 1.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(1, runs[0]);
        // With both storage permissions already granted on the application shadow,
        // doStorageWithPermissionCheck runs the action at once without a request: runs becomes 2.
        shadowOf(ApApp.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.doStorageWithPermissionCheck(() -> runs[0]++);
        assertEquals(2, runs[0]);

        ApFragmentActivity host = Robolectric.buildActivity(ApFragmentActivity.class,
                ApFragmentActivity.newIntent(ApApp.getApp(), PlainFragment.class)).setup().get();
        ApFragment fragment = (ApFragment) host.getSupportFragmentManager().getFragments().get(0);
        fragment.doCameraWithPermissionCheck(() -> runs[0]++);
        assertEquals(2, runs[0]);
        ShadowActivity.PermissionsRequest fromFragment = shadowOf(host).getLastRequestedPermission();
        // The support FragmentActivity packs its own index into the upper 16 bits of a request
        // code coming from a fragment, so only the low 16 bits are compared with 3.
        assertEquals(3, fromFragment.requestCode & 0xffff);
        // The fragment gets the result directly with the unpacked code 3 and a grant, so its
        // camera action runs: runs becomes 3.
        fragment.onRequestPermissionsResult(3, fromFragment.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, runs[0]);
    }

    @Test
    public void fragmentActivityHostsFragments() throws Exception {
        ApFragmentActivity host = Robolectric.buildActivity(ApFragmentActivity.class,
                ApFragmentActivity.newIntent(ApApp.getApp(), PlainFragment.class)).setup().get();
        // acl_title comes from the host's own layout around PlainFragment.
        assertNotNull(host.findViewById(R.id.acl_title));
        ApFragmentActivity loadHost = Robolectric.buildActivity(ApFragmentActivity.class,
                ApFragmentActivity.newIntent(ApApp.getApp(), LoadFragment.class)).setup().get();
        // For LoadFragment the host's layout is expected to include acl_title_vice as well.
        assertNotNull(loadHost.findViewById(R.id.acl_title_vice));
        assertEquals("cached", LoadFragment.shown);
    }
}
