package cn.renvalor.study.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.renvalor.study.JobTestBase;
import cn.renvalor.study.activity.IndexSplashActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
import cn.renvalor.study.network.Network;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The account helpers' steps shared by the job tests: start, log in, type, press. */
abstract class AccountFlow extends JobTestBase {

    /** A free port, bound into the app as the hidden bind-service screen does (J12). */
    @Override
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        Network.bindService(server.baseUrl() + "/");
        Network.updateService();
        UserLoginTask.clearCache();
    }

    /** App start without saved credentials: the splash hands on to the login screen. */
    static Activity openLogin() throws InterruptedException {
        App.app().login(null);    // a new start: nobody in memory, nothing saved
        UserLoginTask.clearCache();
        launch(IndexSplashActivity.class);
        settle(2100);
        return followStarted();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    static Activity login(String phone) throws InterruptedException {
        Activity login = openLogin();
        type(login, R.id.ful_username, phone);
        type(login, R.id.ful_password, "000000");
        click(login, R.id.ful_submit);
        waitFor("login", () -> "登录成功".equals(lastToast()));
        return followStarted();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        settle(600);    // past the framework's 500 ms double-click guard
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Waits for a toast with this text. */
    static void toast(String text) throws InterruptedException {
        try {
            waitFor("toast " + text, () -> lastToast() != null && lastToast().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", last toast: " + lastToast());
        }
    }

    /** Types into the open input dialog (the app's bottom one or a plain one) and confirms. */
    static void inputDialog(String text) throws InterruptedException {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        find(root, EditText.class).setText(text);
        View submit = root.findViewById(R.id.dit_submit);
        if (submit != null) {
            submit.performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle(600);
    }

    /** The message of the open alert dialog. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses the button of the open alert dialog that shows this text. */
    static void press(String label) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (dialog.getButton(which) != null && label.equals(String.valueOf(dialog.getButton(which).getText()))) {
                dialog.getButton(which).performClick();
                settle(300);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Picks an item of the open list dialog. */
    static void pickItem(int index) throws InterruptedException {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle(100);
    }

    /** The next activity the app started with a component (system intents such as a share are skipped), opened. */
    static Activity next() {
        android.content.Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && i.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return followStarted();
    }

    /** Presses the shown view with this text (or the nearest clickable parent of it; a list row as an item click). */
    static void tap(Activity activity, String text) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) throws InterruptedException {
        View view = withText(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int at = list.getPositionForView(view);
            list.performItemClick(view, at, list.getItemIdAtPosition(at));
        } else {
            view.performClick();
        }
        settle(600);
    }

    /** Waits until a shown view of the activity has this text. */
    static void see(Activity activity, String text) throws InterruptedException {
        waitFor(text, () -> withText(activity.getWindow().getDecorView(), text) != null);
    }

    /** The last shown view whose text is this text. */
    static View withText(View root, String text) {
        View found = null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            found = root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View last = withText(((ViewGroup) root).getChildAt(i), text);
            found = last != null ? last : found;
        }
        return found;
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app is left pointing at the manifest's backend, where the other job tests expect it. */
    @org.junit.After
    public void bindManifestBackend() {
        Network.bindService(cn.renvalor.study.app.App.app().getMetaData().getString("network.url"));
        Network.updateService();
    }

    /** Logs in and turns to the Mine tab of the main screen. */
    static Activity openMine(String phone) throws InterruptedException {
        return mineTab(login(phone));
    }

    /** Turns the main screen to its Mine tab. */
    static Activity mineTab(Activity main) throws InterruptedException {
        settle(500);
        find(main.getWindow().getDecorView(), ViewPager.class).setCurrentItem(2);
        settle(500);
        return main;
    }

    /** Mine → avatar: the profile screen. */
    static Activity openProfile(String phone) throws InterruptedException {
        return profile(openMine(phone));
    }

    /** The Mine tab's avatar: the profile screen. */
    static Activity profile(Activity main) throws InterruptedException {
        click(main, R.id.mine_avatar);
        Activity page = followStarted();
        settle(500);
        return page;
    }

    /** Answers the gallery pick the page started with a small picture. */
    static void answerGallery(Activity page) throws InterruptedException {
        ShadowActivity shadow = shadowOf(page);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        settle(200);
    }

    /** Presses a toolbar menu item of the page. */
    static void menu(Activity page, int itemId) throws InterruptedException {
        for (Toolbar bar : all(page.getWindow().getDecorView(), Toolbar.class, new ArrayList<>())) {
            if (bar.getMenu().findItem(itemId) != null) {
                bar.getMenu().performIdentifierAction(itemId, 0);
                settle(600);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Clicks the n-th shown text (0 first) of the page, as a user taps a list row. */
    static void clickText(View root, String text, int nth) throws InterruptedException {
        int i = 0;
        for (TextView view : all(root, TextView.class, new ArrayList<>())) {
            if (view.isShown() && text.contentEquals(view.getText()) && i++ == nth) {
                View row = view;
                while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
                    row = (View) row.getParent();
                }
                row.performClick();
                settle(600);
                return;
            }
        }
        throw new AssertionError("no text " + text);
    }

    static <V extends View> List<V> all(View root, Class<V> type, List<V> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }
}
