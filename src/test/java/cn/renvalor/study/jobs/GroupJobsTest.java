/*
 * Drives the app's group screens end to end under Robolectric and checks the results in the shared
 * `server` state, whose JSON tables are read and seeded under a lock on `server`. Each test logs
 * in, opens a page, acts as a user would, then asserts on toasts, shown text and the rows the app
 * wrote. `next()` turns the last started intent into a resumed activity, and `page` and `inside`
 * find the fragment that holds a page's list. The row helpers tap or read list items, the dialog
 * helpers act on the latest dialog, and `row`, `members` and `insert` read or write backend
 * tables.
 */
package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.index.IndexHomeFragment;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.fragment.index.mine.MineGroupFragment;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.fragment.AfItemsFragment;
import com.google.gson.JsonObject;
import com.google.zxing.Result;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.Store;

/** Jobs J50-J68: groups, from the home screen through the group pages, against the stub backend. */
public class GroupJobsTest extends AccountFlow {

    /** The fragment an activity hosts (a pager page) or, in the main screen, the first of that type. */
    static <F extends Fragment> F page(Activity activity, Class<F> type) {
        // A single-fragment page gives its fragment directly; `type.cast` throws
        // ClassCastException when the fragment is of another type, so a wrong page fails here. Any
        // other activity is searched through its support fragment tree.
        if (activity instanceof AfFragmentActivity) {
            return type.cast(((AfFragmentActivity) activity).getFragment());
        }
        // `inside` returns null when nothing matches, and the assertion turns that into a failure
        // naming the missing type.
        F found = inside(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertTrue("no " + type.getSimpleName(), found != null);
        return found;
    }

    /**
     * Depth-first search in the order `getFragments()` lists them, and the first match wins. It
     * descends into a fragment's child manager only when that fragment is added and does not
     * itself match.
     */
    private static <F extends Fragment> F inside(android.support.v4.app.FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            // A match is returned at once, an added non-match is searched through its children,
            // and anything else yields null so the loop moves on.
            F found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? inside(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        // Null means neither this manager nor any added descendant holds a fragment of the type.
        return null;
    }

    /** Opens the page the app started last, skipping intents to other apps (dialer, share). */
    static Activity next() {
        // The loop drains the whole queue and keeps only the final intent that names a component.
        // Earlier intents are therefore dropped, and a later `next()` will not see them.
        android.content.Intent i, last = null;
        // Each call pops one queued intent, and null marks an empty queue.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component names no page of this app, so it is printed and skipped.
            if (i.getComponent() != null) {
                last = i;
            } else {
                System.out.println("outside intent " + i);
            }
        }
        // The last toast goes into the failure message, since a validation toast is the usual sign
        // that no page opened.
        assertTrue("no page started, last toast " + lastToast(), last != null);
        try {
            // `asSubclass` throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(last.getComponent().getClassName()).asSubclass(Activity.class);
            // `setup()` runs the activity through create, start and resume with the captured
            // intent, so the returned page is already showing with that intent's extras.
            return org.robolectric.Robolectric.buildActivity(type, last).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception lets every caller use this without declaring it.
            throw new AssertionError(e);
        }
    }

    /** Waits for a list page's items and taps the one at index, as the user would. */
    static Activity tapItem(Activity activity, int index) throws InterruptedException {
        // The raw `AfItemsFragment` type matches whichever list page the activity holds.
        AfItemsFragment<?> f = page(activity, AfItemsFragment.class);
        // Waits until `index` is in range: for example, index 1 needs at least 2 items.
        waitFor("items", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() > index);
        // An AdapterView is tried first, and when the page has none its list is taken to be a
        // RecyclerView.
        AdapterView<?> list = find(f.getView(), AdapterView.class);
        if (list != null) {
            // ListView positions count header views before items, so with one header the item at
            // index 0 is clicked at position 1. The same value is passed as both position and id.
            int at = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
            list.performItemClick(list, at, at);
        } else {
            android.support.v7.widget.RecyclerView rv = find(f.getView(), android.support.v7.widget.RecyclerView.class);
            // A RecyclerView creates view holders only after measure and layout. The unspecified
            // measure followed by a 1080 x 1920 layout gives holders to the positions that fit on
            // that screen.
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 1920);
            // `findViewHolderForAdapterPosition` gives null for a position that was not laid out,
            // so an index past the first screen fails here.
            rv.findViewHolderForAdapterPosition(index).itemView.performClick();
        }
        settle(300);
        // The tap is expected to start a page, and `next()` fails when none started.
        return next();
    }

    /** The shown row view of a list page's item, laid out as on screen. */
    static View itemView(Fragment page, int index) {
        // Same lookup order as `tapItem`: an AdapterView first, otherwise a RecyclerView.
        View list = find(page.getView(), AdapterView.class);
        list = list != null ? list : find(page.getView(), android.support.v7.widget.RecyclerView.class);
        // Exact 1080 x 1920 specs lay the rows out at phone size, so their text views have a size
        // and position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        if (list instanceof ListView) {
            // `getChildAt` counts attached children from the top, which matches adapter positions
            // only while the list is unscrolled. The header count is added as in `tapItem`.
            return ((ListView) list).getChildAt(index + ((ListView) list).getHeaderViewsCount());
        }
        // Null holder, and so a failure, for any position outside the laid-out screen.
        return ((android.support.v7.widget.RecyclerView) list).findViewHolderForAdapterPosition(index).itemView;
    }

    /** The shown row of a list page that holds this text (rows of a header-less list or below its headers). */
    static View rowWith(Fragment page, String text) {
        // Searches the whole window from the root of the first row, so the page must already have
        // at least one row. The first view `withText` finds under that root is used.
        View v = withText(itemView(page, 0).getRootView(), text);
        // Climbs until the view's direct parent is the list, which leaves `v` on the row itself.
        // For text outside any list the climb reaches a parent that is not a View, `v` becomes
        // null, and the assertion fails.
        while (v != null && !(v.getParent() instanceof AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("no row shows " + text, v != null);
        return v;
    }

    /** Logs in and opens the group at index of 我的班组社团 (the home screen's my-groups row). */
    static Activity openGroup(String phone, int index) throws InterruptedException {
        return openGroup(myGroups(phone), index);
    }

    /** Opens the group at index of the open 我的班组社团 page. */
    static Activity openGroup(Activity myGroups, int index) throws InterruptedException {
        // `tapItem` waits for the my-groups list and returns the page its tap started, here the
        // group page.
        Activity group = tapItem(myGroups, index);
        GroupExhibitionFragment f = page(group, GroupExhibitionFragment.class);
        // The group page counts as open only once its feed adapter holds at least one item.
        waitFor("group data", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() > 0);
        return group;
    }

    /** Picks an entry of the group's "+" menu, as its popup does. */
    static Activity groupMenu(Activity group, int id) throws InterruptedException {
        // Calls the fragment's menu listener directly with a fake item that carries only the id,
        // so no popup is needed.
        page(group, GroupExhibitionFragment.class).onMenuItemClick(new RoboMenuItem(id));
        settle(300);
        // The remote and exit entries keep the user on the group page (j67 and j68 go on using
        // it), so that page is returned. Every other entry must start a page, or `next()` fails.
        return id == R.id.menu_group_remote || id == R.id.menu_group_exit ? group : next();
    }

    /**
     * Returns the first row of `table` whose `key` field, read through `Store.s`, equals `value`.
     * It gives null when the table does not exist yet or no row matches, and tests poll it inside
     * `waitFor` for that reason.
     */
    static JsonObject row(String table, String key, String value) {
        // The same lock guards every backend read and write here. Java monitors are reentrant, so
        // tests that call this inside their own `synchronized (server)` block do not deadlock.
        synchronized (server) {
            com.google.gson.JsonArray rows = server.state().getAsJsonArray(table);    // null until the first row is stored
            // An empty array stands in for a missing table, so the loop runs zero times and the
            // method falls through to null.
            for (com.google.gson.JsonElement e : rows == null ? new com.google.gson.JsonArray() : rows) {
                // The comparison is by string, so numeric fields are matched by their text, as in
                // `row("namings", "Status", "1")`.
                if (value.equals(Store.s(e.getAsJsonObject(), key))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Logs in and opens 我的班组社团 from the main screen, the home my-groups row's start call. */
    static Activity myGroups(String phone) throws InterruptedException {
        // After logging in, the main screen starts the my-groups fragment itself, and `next()`
        // returns the page that call opened.
        Activity main = login(phone);
        settle(500);
        ((com.andframe.activity.AfActivity) main).startFragment(MineGroupFragment.class);
        return next();
    }

    /** Turns the open date dialog's wheels (year, month, day[, hour, minute]) and presses 确定. */
    static void pickDate(int... values) throws InterruptedException {
        // Values go to the wheels in the order the depth-first walk finds them. `pickDate(2026,
        // 12, 20, 9, 0)` fills five wheels, while `pickDate(2026, 11)` fills only the first two
        // and leaves the rest as they were.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        java.util.List<android.widget.NumberPicker> wheels = new java.util.ArrayList<>();
        wheels(d.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            android.widget.NumberPicker w = wheels.get(i);
            int old = w.getValue();
            // `NumberPicker.setValue` does not notify the change listener, so the listener is
            // called by hand with the old and new values, the same way a swipe reports them.
            w.setValue(values[i]);
            shadowOf(w).getOnValueChangeListener().onValueChange(w, old, values[i]);
        }
        // Only after every wheel is set is the confirm button pressed, so the dialog reports the
        // combined date.
        d.findViewById(R.id.sure).performClick();
        settle(100);
    }

    /**
     * Collects pickers in child order and does not descend into a picker's own children, which
     * keeps the list to one entry per wheel.
     */
    static void wheels(View v, java.util.List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                wheels(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Types into the open bottom input dialog and presses its submit button. */
    static void input(String text) throws InterruptedException {
        // Uses whatever dialog opened last, so the caller must have just opened the input dialog.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.dit_input)).setText(text);
        d.findViewById(R.id.dit_submit).performClick();
        settle(300);
    }

    /** Clicks the row holding this field, as a binder row opens its editor. */
    static void row(Activity activity, int id) throws InterruptedException {
        ((View) activity.findViewById(id).getParent()).performClick();
        settle(600);
    }

    /** Presses the button with this label in the open dialog. */
    static void press(String label) throws InterruptedException {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The assertion fails when no Button in the dialog carries exactly this label and takes
        // the click.
        assertTrue("no button " + label, clickText(d.getWindow().getDecorView(), label));
        settle(300);
    }

    /**
     * Only Button views (and subclasses) with exactly equal text match. `performClick()` returns
     * false when no click listener ran, and in that case the search goes on to later views.
     */
    static boolean clickText(View v, String label) {
        if (v instanceof android.widget.Button && label.equals(((android.widget.Button) v).getText().toString())) {
            return v.performClick();
        }
        // Children are searched in order, and the search stops at the first successful click.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gathers the `User` field of every entry in the group's `Members` array and runs `check`
     * while still holding the lock, so the checked list is a single consistent snapshot. The group
     * row must exist.
     */
    static void members(String groupId, java.util.function.Consumer<java.util.List<String>> check) {
        synchronized (server) {
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement m : row("groups", "Id", groupId).getAsJsonArray("Members")) {
                ids.add(Store.s(m.getAsJsonObject(), "User"));
            }
            check.accept(ids);
        }
    }

    /**
     * A member scans a join code that carries a group id and a name, confirms the join, lands on
     * the group feed, and then appears among the group's members in the backend.
     */
    @Test
    public void j50_joinByQrCode() throws Exception {
        Activity main = login("13800000004");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The code's `{#}`-separated fields carry a tag, the group id that `members("g-1", ...)`
        // checks below, and the name the join page shows.
        Activity join = scan(main, "ADD-GROUP{#}g-1{#}安全生产一班");
        assertEquals("安全生产一班", text(join, R.id.group_scan_group));
        click(join, R.id.group_scan_join);
        Activity group = next();
        GroupExhibitionFragment feed = page(group, GroupExhibitionFragment.class);
        // The two feed items are g-1's seeded ones, which j53 also counts.
        waitFor("feed", () -> feed.getItemsAdapter() != null && feed.getItemsAdapter().getCount() == 2);
        members("g-1", ids -> assertTrue(ids.toString(), ids.contains("u-0004")));
    }

    /** J50: a join code that carries no group name still joins. */
    @Test
    public void j50_joinByQrCodeWithoutName() throws Exception {
        Activity main = login("13800000004");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(scan(main, "ADD-GROUP{#}g-1"), R.id.group_scan_join);
        GroupExhibitionFragment feed = page(next(), GroupExhibitionFragment.class);
        waitFor("feed", () -> feed.getItemsAdapter() != null && feed.getItemsAdapter().getCount() == 2);
        members("g-1", ids -> assertTrue(ids.toString(), ids.contains("u-0004")));
    }

    /**
     * Starts the find page with a string under `EXTRA_DATA`, opens the intro of its first result,
     * then works through the apply form. Each early submit must raise the next toast, and that
     * fixes the order of the checks: name, birthday, intro present, intro length.
     */
    @Test
    public void j51_findIntroApply() throws Exception {
        Activity main = login("13800000004");
        ((com.andframe.activity.AfActivity) main).startFragment(cn.renvalor.study.fragment.index.find.FindGroupFragment.class, "EXTRA_DATA", "安全");
        Activity intro = tapItem(next(), 0);
        waitFor("intro", () -> shown(intro, R.id.toolbar_right_txt));
        click(intro, R.id.toolbar_right_txt);
        Activity apply = next();
        click(apply, R.id.group_apply_submit);
        toast("请先输入姓名");
        row(apply, R.id.group_apply_name);
        input("李四");
        click(apply, R.id.group_apply_submit);
        toast("请先选择生日");
        row(apply, R.id.group_apply_birthday);
        pickDate(2017, 3, 9);
        click(apply, R.id.group_apply_submit);
        toast("请先输入介绍");
        // This 4-character intro passes the "present" check but trips the length check that
        // follows.
        type(apply, R.id.group_apply_content, "我想加入");
        click(apply, R.id.group_apply_submit);
        toast("必须输入20字以上自我介绍");
        type(apply, R.id.group_apply_content, "我是一名安全员，希望加入班组学习安全生产知识，谢谢审核。");
        click(apply, R.id.group_apply_submit);
        toast("加入申请已经提交，请耐心等待审核");
        // The wheels were set to 2017, 3, 9 and the stored birthday is "2017-03-09", so the month
        // wheel holds the calendar month (3 is March), not a zero-based one.
        JsonObject a = row("applies", "User", "u-0004");
        assertEquals("2017-03-09", Store.s(a, "BirthDate"));
        assertEquals("李四", Store.s(a, "Name"));
    }

    /**
     * The manager opens the join-QR page from the group menu and saves the code image.
     */
    @Test
    public void j52_showAndSaveJoinQr() throws Exception {
        Activity qr = groupMenu(openGroup("13800000001", 0), R.id.menu_group_scan_join);
        assertEquals("安全生产一班", text(qr, R.id.scan_code_name));
        // External storage is marked mounted so that saving can write. Exactly one file must then
        // exist in `DCIM/screenshots`.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(qr, R.id.scan_code_save);
        toast("保存成功");
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/screenshots");
        assertEquals(1, dir.list().length);
    }

    /**
     * The members page lists three people, and tapping the phone icon on the second row dials that
     * member's number.
     */
    @Test
    public void j56_membersAndCall() throws Exception {
        Activity page = groupMenu(openGroup("13800000001", 0), R.id.menu_group_member);
        AfItemsFragment<?> list = page(page, AfItemsFragment.class);
        waitFor("members", () -> list.getItemsAdapter() != null && list.getItemsAdapter().getCount() == 3);
        itemView(list, 1).findViewById(R.id.lgm_phone).performClick();
        // The intent is read straight off the queue because `next()` drops intents that carry no
        // component.
        android.content.Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13800000002", String.valueOf(call.getData()));
    }

    /**
     * A member fills in a leave request. Each failed submit names the next missing field, and the
     * order is start, end, type, reason, approver.
     */
    @Test
    public void j63_requestLeave() throws Exception {
        Activity leave = groupMenu(openGroup("13800000002", 0), R.id.menu_group_leave_request);
        click(leave, R.id.leave_request_submit);
        toast("请选择开始时间");
        row(leave, R.id.leave_request_start);
        pickDate(2026, 12, 20, 9, 0);
        click(leave, R.id.leave_request_submit);
        toast("请选择结束时间");
        row(leave, R.id.leave_request_close);
        pickDate(2026, 12, 21, 18, 0);
        click(leave, R.id.leave_request_submit);
        toast("请选择请假类型");
        row(leave, R.id.leave_request_type);
        pickItem(0);
        click(leave, R.id.leave_request_submit);
        toast("请输入请假事由");
        type(leave, R.id.leave_request_input, "发烧");
        click(leave, R.id.leave_request_submit);
        toast("请选择审核用户");
        row(leave, R.id.leave_request_approver);
        // The approver list is the latest alert dialog. Its first item is clicked, then its
        // positive button confirms the choice.
        ListView approvers = ShadowAlertDialog.getLatestAlertDialog().getListView();
        approvers.performItemClick(approvers.getAdapter().getView(0, null, approvers), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        click(leave, R.id.leave_request_submit);
        // "发烧" satisfied the reason-present check earlier, and the 8-character minimum is only
        // reached now that the approver is set.
        toast("内容不能少于8个字符");
        type(leave, R.id.leave_request_input, "发烧需要去医院看病");
        click(leave, R.id.leave_request_submit);
        toast("提交成功");
        JsonObject lv = row("leaves", "User", "u-0002");
        // The first entry of the type list is stored as 1. The start picked as 2026, 12, 20, 9, 0
        // is stored as "2026-12-20 09:00".
        assertEquals(1, Store.n(lv, "Type"));
        assertEquals("2026-12-20 09:00", Store.s(lv, "Start"));
    }

    /**
     * A member leaves the group. The confirm dialog closes the group page, and the backend no
     * longer lists that member in g-1.
     */
    @Test
    public void j67_leaveGroup() throws Exception {
        Activity group = groupMenu(openGroup("13800000002", 0), R.id.menu_group_exit);
        press("退出");
        waitFor("closed", group::isFinishing);
        members("g-1", ids -> assertTrue(ids.toString(), !ids.contains("u-0002")));
    }

    /**
     * The remote entry shows a sheet inside the group page, kept as the child fragment tagged
     * "remote", and its four code cells must read as four distinct digits.
     */
    @Test
    public void j68_remoteCode() throws Exception {
        Activity group = groupMenu(openGroup("13800000001", 0), R.id.menu_group_remote);
        StringBuilder code = new StringBuilder();
        for (int id : new int[] {R.id.group_remote_code1, R.id.group_remote_code2, R.id.group_remote_code3, R.id.group_remote_code4}) {
            Fragment sheet = page(group, GroupExhibitionFragment.class).getChildFragmentManager().findFragmentByTag("remote");
            code.append(((android.widget.TextView) sheet.getView().findViewById(id)).getText());
        }
        // For example "3817" passes, while "3317" fails the distinct count of 4.
        assertTrue(code.toString(), code.toString().matches("\\d{4}") && code.chars().distinct().count() == 4);
    }

    @Test
    public void j60_editCopyDeleteSessions() throws Exception {
        // 86400000 ms is 24 hours, so this is the calendar date one day from now.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // The nested `row` calls re-enter the lock. Holding it across both changes means the app
        // never reads a start that has moved while the end has not.
        synchronized (server) {    // the seeded session, moved to tomorrow: not started yet, so it may still be edited
            row("qrSigns", "Id", "qs-1").addProperty("Start", tomorrow + " 09:00");
            row("qrSigns", "Id", "qs-1").addProperty("End", tomorrow + " 10:00");
        }
        // The second group (index 1) is the one whose sign sessions list holds the seeded `qs-1`.
        Activity list = groupMenu(openGroup("13800000001", 1), R.id.menu_group_scan_sign);
        AfItemsFragment<?> f = page(list, AfItemsFragment.class);
        waitFor("sessions", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, itemView(f, 0).findViewById(R.id.scan_item_edit).getVisibility());
        itemView(f, 0).findViewById(R.id.scan_item_edit).performClick();
        settle(300);
        Activity edit = next();
        row(edit, R.id.scan_panel_name);
        inputDialog("一月例会");
        click(edit, R.id.scan_panel_submit);
        waitFor("edited", () -> "一月例会".equals(Store.s(row("qrSigns", "Id", "qs-1"), "Name")));
        // Editing must change `qs-1` in place, so the table still has exactly one session.
        assertEquals(1, table("qrSigns").size());
        waitFor("list refreshed", () -> allText(f.getView()).contains("一月例会"));
        itemView(f, 0).findViewById(R.id.scan_item_copy).performClick();
        settle(300);
        // The copy button opens a prefilled panel, and submitting it unchanged creates the second
        // session.
        click(next(), R.id.scan_panel_submit);
        waitFor("copied", () -> table("qrSigns").size() == 2);
        JsonObject copy = table("qrSigns").get(1).getAsJsonObject();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The copy was taken from a session at tomorrow 09:00, and its start is today 09:00: the
        // date becomes today and the time is kept.
        assertEquals(today + " 09:00", Store.s(copy, "Start"));
        assertEquals("一月例会", Store.s(copy, "Name"));
        waitFor("copy listed", () -> f.getItemsAdapter().getCount() == 2);
        itemView(f, 0).findViewById(R.id.scan_item_delete).performClick();
        settle(300);
        press("删除");
        // Deleting the first row removes `qs-1` itself, and the list drops back to one session.
        waitFor("deleted", () -> f.getItemsAdapter().getCount() == 1 && row("qrSigns", "Id", "qs-1") == null);
    }

    @Test
    public void j60_panelChecks() throws Exception {
        Activity list = groupMenu(openGroup("13800000001", 1), R.id.menu_group_scan_sign);
        click(list, R.id.toolbar_right_img);
        Activity panel = next();
        click(panel, R.id.scan_panel_submit);
        toast("需要签到和需要签退至少要选择一个");
        // Tapping the sign-out row leaves sign-out as the only need, which is what the final
        // assertion reads back.
        row(panel, R.id.scan_panel_sign_out);
        click(panel, R.id.scan_panel_submit);
        toast("请输入签到事由");
        row(panel, R.id.scan_panel_name);
        inputDialog("安全例会");
        click(panel, R.id.scan_panel_submit);
        toast("请选择开始时间");
        row(panel, R.id.scan_panel_start);
        pickDate(2026, 12, 30, 9, 0);
        click(panel, R.id.scan_panel_submit);
        toast("请选择结束时间");
        row(panel, R.id.scan_panel_close);
        pickDate(2026, 12, 30, 8, 0);
        // Picking an end of 08:00 against a 09:00 start is rejected as soon as it is picked, with
        // no submit. The next `pickDate` then acts on the latest dialog again.
        toast("结束时间不能早于开始时间");
        pickDate(2026, 12, 30, 9, 20);
        click(panel, R.id.scan_panel_submit);
        // 09:00 to 09:20 is 20 minutes, and half of that gives the limit of 10 in the message.
        toast("截止时长不能大于10（总时间的一半）分钟");
        row(panel, R.id.scan_panel_span);
        inputDialog("0");
        // 0 is refused on entry as outside 1 to 1000. The follow-up value 10 equals the half-time
        // limit and is accepted.
        toast("请输入1到1000之间的数字");
        inputDialog("10");
        click(panel, R.id.scan_panel_submit);
        waitFor("created", () -> table("qrSigns").size() == 2);
        // The new session follows the seeded one, so it is the second row.
        JsonObject made = table("qrSigns").get(1).getAsJsonObject();
        assertEquals(10, Store.n(made, "LoseTime"));
        assertTrue(made.toString(), !made.get("IsNeedSignIn").getAsBoolean() && made.get("IsNeedSignOut").getAsBoolean());
    }

    /** J60: ticking the check box itself, not its row, counts too. */
    @Test
    public void j60_panelCheckBoxItself() throws Exception {
        Activity list = groupMenu(openGroup("13800000001", 1), R.id.menu_group_scan_sign);
        click(list, R.id.toolbar_right_img);
        Activity panel = next();
        // The click goes to the check box view itself rather than its row, and the submit then
        // gets past the first check to the reason.
        click(panel, R.id.scan_panel_sign_out);
        click(panel, R.id.scan_panel_submit);
        toast("请输入签到事由");
    }

    /**
     * Opens a session's sign QR page and shares it. Picking the second group in the picker posts
     * the code into that group's messages.
     */
    @Test
    public void j61_forwardSignQr() throws Exception {
        Activity list = groupMenu(openGroup("13800000001", 1), R.id.menu_group_scan_sign);
        AfItemsFragment<?> f = page(list, AfItemsFragment.class);
        waitFor("sessions", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() == 1);
        itemView(f, 0).findViewById(R.id.scan_item_scan).performClick();
        settle(300);
        Activity sign = next();
        click(sign, R.id.scan_sign_share);
        waitFor("group picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        pickItem(1);
        settle(300);
        // Consumes the page the share started, so the queue is empty for later steps.
        next();
        // The forwarded post is the fourth stored group message, so it sits at index 3 with the
        // session name in its text and exactly one file.
        waitFor("forwarded", () -> row("groupMsgs", "Group", "g-2") != null && server.state().getAsJsonArray("groupMsgs").size() == 4);
        JsonObject post = server.state().getAsJsonArray("groupMsgs").get(3).getAsJsonObject();
        assertTrue(post.toString(), Store.s(post, "Content").contains("课时：十二月例会") && Store.arr(post, "Files").size() == 1);
    }

    /**
     * The manager's roll-call page lists members, and marking the second one arrived stores a
     * naming with `Status` "1".
     */
    @Test
    public void j65_rollCall() throws Exception {
        Activity page = groupMenu(openGroup("13800000001", 0), R.id.menu_group_named_classes);
        AfItemsFragment<?> f = page(page, AfItemsFragment.class);
        waitFor("members", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() > 1);
        itemView(f, 1).findViewById(R.id.named_classes_arrived).performClick();
        waitFor("naming", () -> row("namings", "Status", "1") != null);
    }

    /** Grants the location (and camera) permission and gives the device a GPS fix. */
    static void locate() throws ReflectiveOperationException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The coordinates and address here are the ones j62 expects to find in the stored sign.
        locate(30.27, 120.15, "杭州市西湖区文三路90号");
    }

    /** Hands a decoded code to the home screen's scan path, as the camera page does. */
    static Activity scan(Activity main, String code) throws InterruptedException {
        // The home fragment's scan menu handler starts the camera page, and `next()` must return
        // that `ScanQrCodeActivity`, or the cast fails.
        page(main, IndexHomeFragment.class).onMenuItemClick(new RoboMenuItem(R.id.titlebar_scan));
        settle(300);
        ((ScanQrCodeActivity) next()).handleDecode(new Result(code, null, null, null), null);
        settle(300);
        // Returns whichever page the scanned code leads to.
        return next();
    }

    @Test
    public void j62_signInByScan() throws Exception {
        java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        synchronized (server) {    // the seeded session, moved to run now
            // 60000 ms before now and 3600000 ms (one hour) after now put the session in progress
            // when the member scans.
            row("qrSigns", "Id", "qs-1").addProperty("Start", hm.format(new java.util.Date(System.currentTimeMillis() - 60000)));
            row("qrSigns", "Id", "qs-1").addProperty("End", hm.format(new java.util.Date(System.currentTimeMillis() + 3600000)));
        }
        Activity main = login("13800000004");
        locate();
        Activity check = scan(main, "SIGN-ENTER{#}qs-1");
        waitFor("session", () -> "十二月例会".equals(text(check, R.id.scan_check_course)));
        // The fix is given again once the check page shows the session, before the clock button is
        // pressed.
        locate();
        settle(1000);
        click(check, R.id.scan_check_clock_btn);
        // A confirm dialog may or may not appear, so it is pressed only when one is showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            press("立即签到");
        }
        // The wait also ends on a toast containing "失败", so a refused sign fails fast at the
        // assertions below instead of timing out.
        waitFor("signed " + lastToast(), () -> row("signs", "User", "u-0004") != null || lastToast() != null && lastToast().contains("失败"));
        assertEquals("正常", Store.s(row("signs", "User", "u-0004"), "Status"));
        assertEquals("杭州市西湖区文三路90号", Store.s(row("signs", "User", "u-0004"), "Address"));
        // After signing, the app opens a result page that shows the session name.
        Activity done = next();
        assertTrue(allText(done.getWindow().getDecorView()), allText(done.getWindow().getDecorView()).contains("十二月例会"));
    }

    @Test
    public void j58_clockIn() throws Exception {
        Activity group = openGroup("13800000002", 0);
        locate(31.23, 121.47, "杭州市西湖区文三路90号");    // the device has a fix before the page asks for one
        Activity clock = groupMenu(group, R.id.menu_group_attendance_clock);
        AfItemsFragment<?> f = page(clock, AfItemsFragment.class);
        waitFor("slots", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() == 2);
        // The slot row shows the address of the fix set before the page opened.
        waitFor("address shown", () -> allText(itemView(f, 0)).contains("杭州市西湖区文三路90号"));
        itemView(f, 0).findViewById(R.id.clock_item_clock_btn).performClick();
        waitFor("clocked " + lastToast(), () -> row("clocks", "User", "u-0002") != null);
        JsonObject c = row("clocks", "User", "u-0002");
        // The first slot is stored as `TimeNo` "1". `Lat` and `Lng` must match the fix to within
        // 1e-9.
        assertEquals("1", Store.s(c, "TimeNo"));
        assertEquals("杭州市西湖区文三路90号", Store.s(c, "Gps"));
        assertEquals(31.23, Store.d(c, "Lat"), 1e-9);
        assertEquals(121.47, Store.d(c, "Lng"), 1e-9);
    }

    @Test
    public void j66_messageHistory() throws Exception {
        Activity review = groupMenu(openGroup("13800000001", 0), R.id.menu_group_message);
        AfItemsFragment<?> f = page(review, AfItemsFragment.class);
        waitFor("history", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() == 2);
        // The second history item is the seeded welcome message, the same one j53 reads from the
        // feed.
        assertEquals("欢迎大家加入安全生产一班！", ((GroupMessage) f.getItemsAdapter().getItem(1)).MsgBody.Content);
    }

    @Test
    public void j57_evaluateMember() throws Exception {
        // Opens the members page and taps the second member to reach that member's evaluation
        // list.
        Activity evaluate = tapItem(groupMenu(openGroup("13800000001", 0), R.id.menu_group_member), 1);
        AfItemsFragment<?> f = page(evaluate, AfItemsFragment.class);
        click(evaluate, R.id.title_button_right_image);
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        android.widget.EditText input = panel.findViewById(R.id.dip_input);
        input.setText("工作认真");
        panel.findViewById(R.id.dip_submit).performClick();
        // The first check is the type: the content is only 4 characters here, yet the type toast
        // comes first.
        toast("请选择类型");
        ((View) panel.findViewById(R.id.member_evaluate_panel_type).getParent()).performClick();
        pickItem(1);    // 月度评价
        ((View) panel.findViewById(R.id.member_evaluate_panel_level).getParent()).performClick();
        pickItem(1);    // 良
        panel.findViewById(R.id.dip_submit).performClick();
        // Once type and level are set, the 8-character minimum is enforced next, and after that
        // the month.
        toast("内容至少8个字符");
        input.setText("本月工作认真负责，表现良好");
        panel.findViewById(R.id.dip_submit).performClick();
        toast("请先完善信息");
        ((View) panel.findViewById(R.id.member_evaluate_panel_month).getParent()).performClick();
        pickDate(2026, 11);
        panel.findViewById(R.id.dip_submit).performClick();
        toast("提交成功");
        JsonObject m = row("groupMsgs", "Accept", "u-0002");
        // The picked type is stored as `ChatType` 21 and the second level as `Grade` 2. The month
        // wheels 2026, 11 become the "【2026年11月】" prefix of the content.
        assertEquals(21, Store.n(m, "ChatType"));
        assertEquals(2, Store.n(m, "Grade"));
        assertEquals("【2026年11月】本月工作认真负责，表现良好", Store.s(m, "Content"));
        // The new evaluation becomes the only item of the member's evaluation list.
        waitFor("listed", () -> f.getItemsAdapter().getCount() == 1 && allText(f.getView()).contains("本月工作认真负责"));
    }

    /** J57 in a group whose only check type (学习评价, type 20) needs dates: they are asked for on the first opening. */
    @Test
    public void j57_evaluateNeedsDates() throws Exception {
        Activity evaluate = tapItem(groupMenu(openGroup("13800000001", 1), R.id.menu_group_member), 1);
        click(evaluate, R.id.title_button_right_image);
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) panel.findViewById(R.id.dip_input)).setText("本阶段学习认真，进步明显");
        ((View) panel.findViewById(R.id.member_evaluate_panel_score).getParent()).performClick();
        // Index 79 of the score list is the 80-point entry.
        pickItem(79);    // 80分
        panel.findViewById(R.id.dip_submit).performClick();
        toast("请先完善信息");
        ((View) panel.findViewById(R.id.member_evaluate_panel_start).getParent()).performClick();
        pickDate(2026, 12, 1);
        panel.findViewById(R.id.dip_submit).performClick();
        toast("提交成功");
        // Only the start was picked. The stored range ends on 2026-12-05, four days after
        // 2026-12-01, and the evaluated member is u-0004.
        assertEquals("【2026-12-01 至 2026-12-05】本阶段学习认真，进步明显", Store.s(row("groupMsgs", "Accept", "u-0004"), "Content"));
    }

    /** Adds a row of key, value pairs to a backend table. */
    static void insert(String table, String... kv) {
        // Every value is stored as a JSON string, so numbers such as `TimeNo` "1" are kept as
        // text. A missing table is created before the row is appended.
        synchronized (server) {
            JsonObject o = new JsonObject();
            // Keys and values alternate. An odd count leaves a last key with no value and throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < kv.length; i += 2) {
                o.addProperty(kv[i], kv[i + 1]);
            }
            if (!server.state().has(table)) {
                server.state().add(table, new com.google.gson.JsonArray());
            }
            server.state().getAsJsonArray(table).add(o);
        }
    }

    /** A clock-in of the member at the scheduled group's first slot today, in the backend. */
    static void clocked(String user, String status) {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The group is always g-1 and the Id is derived from the user, so two calls for the same
        // user give two rows with the same Id.
        insert("clocks", "Id", "c-" + user, "Group", "g-1", "User", user, "Date", today, "TimeNo", "1", "Time", "09:05", "Status", status);
    }

    @Test
    public void j59_queryAttendance() throws Exception {
        // Seeds a late first-slot clock for the member shown as 李明, which the manager's table must
        // show.
        clocked("u-0002", "迟到");
        Activity query = groupMenu(openGroup("13800000001", 0), R.id.menu_group_attendance_query);
        AfItemsFragment<?> table = page(query, AfItemsFragment.class);
        waitFor("members", () -> table.getItemsAdapter() != null && table.getItemsAdapter().getCount() == 3);
        View member = rowWith(table, "李明");
        assertEquals("迟到", ((android.widget.TextView) member.findViewById(R.id.attendance_item_data_1_1)).getText().toString());
        // The review button opens that member's slot list for the day, whose first slot carries
        // the seeded status.
        member.findViewById(R.id.attendance_item_review).performClick();
        settle(300);
        AfItemsFragment<?> slots = page(next(), AfItemsFragment.class);
        waitFor("slots", () -> slots.getItemsAdapter() != null && slots.getItemsAdapter().getCount() == 2);
        assertTrue(allText(itemView(slots, 0)), allText(itemView(slots, 0)).contains("迟到"));
    }

    @Test
    public void j59_byRoleAndTimeType() throws Exception {
        // Seeds an early-leave clock for the manager and a late sign for u-0004 in `qs-1`.
        clocked("u-0001", "早退");
        insert("signs", "Id", "s-1", "Qr", "qs-1", "User", "u-0004", "In", "true", "Time", "09:12", "Status", "迟到");
        synchronized (server) {    // the manager of both groups takes a member's place in the scheduled one
            row("groups", "Id", "g-1").getAsJsonArray("Members").get(0).getAsJsonObject().addProperty("Role", 0);
        }
        Activity mine = myGroups("13800000001");
        // With a member's role in the scheduled group, the attendance query opens the personal day
        // view, where today's row shows the seeded status.
        AfItemsFragment<?> own = page(groupMenu(openGroup(mine, 0), R.id.menu_group_attendance_query), AfItemsFragment.class);
        assertEquals("GroupAttendancePersonalFragment", own.getClass().getSimpleName());
        waitFor("own days", () -> own.getItemsAdapter() != null && own.getItemsAdapter().getCount() > 0);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(allText(rowWith(own, today)), allText(rowWith(own, today)).contains("早退"));
        // The flexible group, opened as its manager, lists sessions, and its first session's
        // detail shows u-0004's late sign.
        Activity flexible = groupMenu(openGroup(mine, 1), R.id.menu_group_attendance_query);
        assertEquals("GroupAttendanceFlexibleFragment", page(flexible, Fragment.class).getClass().getSimpleName());
        AfItemsFragment<?> detail = page(tapItem(flexible, 0), AfItemsFragment.class);
        waitFor("members", () -> detail.getItemsAdapter() != null && detail.getItemsAdapter().getCount() == 1);
        assertTrue(allText(rowWith(detail, "赵强")), allText(rowWith(detail, "赵强")).contains("迟到"));
        // The role changes before the group is opened again, so the next query page is chosen
        // under the new role.
        synchronized (server) {    // and a member's place in the flexible one: his own sessions
            row("groups", "Id", "g-2").getAsJsonArray("Members").get(0).getAsJsonObject().addProperty("Role", 0);
        }
        AfItemsFragment<?> person = page(groupMenu(openGroup(mine, 1), R.id.menu_group_attendance_query), AfItemsFragment.class);
        assertEquals("GroupAttendanceDetailPersonFragment", person.getClass().getSimpleName());
        waitFor("own sessions", () -> person.getItemsAdapter() != null && person.getItemsAdapter().getCount() == 1);
        assertTrue(allText(person.getView()), allText(person.getView()).contains("十二月例会"));
    }

    /**
     * J59: a table cell without leave opens no leave review; the manager narrows the table to one
     * member, then returns to the whole group.
     */
    @Test
    public void j59_memberThenAll() throws Exception {
        Activity query = groupMenu(openGroup("13800000001", 0), R.id.menu_group_attendance_query);
        AfItemsFragment<?> table = page(query, AfItemsFragment.class);
        waitFor("members", () -> table.getItemsAdapter() != null && table.getItemsAdapter().getCount() == 3);
        // A cell whose clock has no leave starts no page, so the queue stays empty.
        itemView(table, 1).findViewById(R.id.attendance_item_data_1_1).performClick();
        settle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(query, R.id.fga_action_member);
        // The member filter is a popup. Choosing one name narrows the table to a single row, and
        // "全部组员" restores all three.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "李明");
        waitFor("one member", () -> table.getItemsAdapter().getCount() == 1);
        click(query, R.id.fga_action_member);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "全部组员");
        waitFor("whole group", () -> table.getItemsAdapter().getCount() == 3);
    }

    /** J59: in a member's own sessions, the clock status of a slot without leave opens no leave review. */
    @Test
    public void j59_statusWithoutLeave() throws Exception {
        synchronized (server) {
            // Gives the manager a member's role in the flexible group, so the query opens that
            // person's own sessions.
            row("groups", "Id", "g-2").getAsJsonArray("Members").get(0).getAsJsonObject().addProperty("Role", 0);
        }
        AfItemsFragment<?> person = page(groupMenu(openGroup("13800000001", 1), R.id.menu_group_attendance_query), AfItemsFragment.class);
        waitFor("own sessions", () -> person.getItemsAdapter() != null && person.getItemsAdapter().getCount() == 1);
        // Tapping the sign-in status of a session with no leave must start nothing.
        itemView(person, 0).findViewById(R.id.detail_item_sign_in_clock).performClick();
        settle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The my-groups page lists both seeded groups by name, and the first opens a feed of two items
     * with the exam post and the welcome message.
     */
    @Test
    public void j53_myGroups_j54_feed() throws Exception {
        Activity mine = myGroups("13800000001");
        AfItemsFragment<?> list = page(mine, AfItemsFragment.class);
        waitFor("my groups", () -> list.getItemsAdapter() != null && list.getItemsAdapter().getCount() == 2);
        String shownText = allText(list.getView());
        assertTrue(shownText, shownText.contains("安全生产一班") && shownText.contains("消防兴趣小组"));
        Activity group = tapItem(mine, 0);
        GroupExhibitionFragment feed = page(group, GroupExhibitionFragment.class);
        waitFor("feed", () -> feed.getItemsAdapter() != null && feed.getItemsAdapter().getCount() == 2);
        String feedText = allText(feed.getView());
        assertTrue(feedText, feedText.contains("安全生产考核试卷"));
        assertEquals("欢迎大家加入安全生产一班！", ((GroupMessage) feed.getItemsAdapter().getItem(1)).MsgBody.Content);
    }

    /**
     * Joins the text of shown TextViews (Buttons and EditTexts included) depth-first, with `|`
     * after each, so a `contains` check cannot match across the boundary of two views.
     */
    static String allText(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // `isShown()` requires the view and every ancestor to be visible and attached, so hidden
        // text is left out of the result.
        if (v instanceof android.widget.TextView && v.isShown()) {
            b.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
