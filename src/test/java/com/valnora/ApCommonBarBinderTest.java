/*
 * Tests ApCommonBarBinder against rows built by hand in a plain activity, each row being a
 * LinearLayout with a label TextView and a value view whose id the binder looks up. setUp gives
 * every test a new activity, root and binder with setSmart(true). Each test binds one kind of
 * value, clicks the row or view, works the dialog Robolectric records, and checks what the value
 * view shows and what the bind callback receives. After each click the main looper is idled before
 * the latest dialog is read, so posted work has run.
 */
package com.valnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andframe.impl.viewer.ViewerWrapper;
import com.valnora.application.ApApp;
import com.valnora.impl.ApCommonBarBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The form rows of ApCommonBarBinder: values shown and reported, dialogs titled and verified. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApApp.class)
public class ApCommonBarBinderTest {

    private Activity mActivity;
    private LinearLayout mRoot;
    private ApCommonBarBinder mBinder;

    /** A row: label, then the value view with the given id. */
    private TextView row(String label, TextView value, int id) {
        LinearLayout row = new LinearLayout(mRoot.getContext());
        TextView name = new TextView(mRoot.getContext());
        name.setText(label);
        value.setId(id);
        row.addView(name);
        row.addView(value);
        // Rows go straight into mRoot, which the binder wraps; the binder is made before any row
        // exists, so the value views are looked up only when text, select and the other calls run.
        mRoot.addView(row);
        return value;
    }

    @Before
    public void setUp() {
        Activity activity = mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set after the activity is created; views made later from mRoot's context take this
        // theme.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        mRoot = new LinearLayout(activity);
        activity.setContentView(mRoot);
        mBinder = new ApCommonBarBinder(new ViewerWrapper(mRoot)).setSmart(true);
    }

    @Test
    public void textIsVerifiedInTheDialogTitledByTheRowLabel() {
        TextView name = row("姓名", new TextView(mRoot.getContext()), 101);
        AtomicReference<String> bound = new AtomicReference<>();
        // The callback receives only values that pass verifyPersonName.
        mBinder.text(101).verifyPersonName().bind((binder, value) -> bound.set(value));
        ((LinearLayout) name.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("姓名", shadowOf(dialog).getTitle().toString());
        // The dialog's custom view is the EditText itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("x1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "x1" is rejected: nothing is bound and the dialog stays open for another try.
        assertNull(bound.get());
        assertTrue(dialog.isShowing());
        input.setText("张三");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("张三", bound.get());
        // An accepted value reaches both the callback and the row's value view.
        assertEquals("张三", name.getText().toString());
    }

    @Test
    public void selectReportsTheItemAndItsIndex() {
        TextView sex = row("性别", new TextView(mRoot.getContext()), 102);
        int[] index = {-1};
        // The callback receives the chosen item and its zero-based index.
        ApCommonBarBinder.SelectBinder binder = mBinder.select(102, "男", "女").bind((b, value, i) -> index[0] = i);
        // Setting the value in code also fires the callback: 女 is item 1.
        binder.value("女");
        assertEquals(1, index[0]);
        assertEquals("女", sex.getText().toString());
        ((LinearLayout) sex.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the list dialog is 男, which sets the index back to 0 and the row's text to 男.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, index[0]);
        assertEquals("男", sex.getText().toString());
    }

    @Test
    public void datesShowInTheirFormatAndKeepTheirOrder() {
        TextView start = row("开始", new TextView(mRoot.getContext()), 103);
        row("结束", new TextView(mRoot.getContext()), 104);
        ApCommonBarBinder.DateBinder startBinder = mBinder.date(103);
        ApCommonBarBinder.DateBinder closeBinder = mBinder.date(104);
        // startBinder must not come after closeBinder; the same day is then given to both, and it
        // still shows in the start row.
        startBinder.verifyBefore(closeBinder);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 9);
        Date close = calendar.getTime();
        closeBinder.value(close);
        // format is set before value, so the day shows as year/month/day without zero padding.
        startBinder.format("yyyy/M/d").value(close);
        assertEquals("2024/3/9", start.getText().toString());
        // A month binder on the same row 103 replaces the shown text with the pattern y-M, year
        // and month only.
        ApCommonBarBinder.MonthBinder month = mBinder.month(103);
        ((ApCommonBarBinder.MonthBinder) month.format("y-M")).value(close);
        assertEquals("2024-3", start.getText().toString());
    }

    @Test
    public void imageFromTheCameraIsCutToASquareFile() throws Exception {
        // FileProvider keeps its roots statically; an earlier test's application left other dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; clearing the map makes FileProvider build its roots again
        // when it is next used.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ImageView avatar = new ImageView(mRoot.getContext());
        avatar.setId(106);
        mRoot.addView(avatar);
        String[] path = {null};
        // A separate binder made here, not the one from setUp; cut(64) asks for a 64-pixel square.
        ApCommonBarBinder.ImageBinder image = new ApCommonBarBinder(new ViewerWrapper(mRoot)).image(106).cut(64).bind((b, value) -> path[0] = value);
        avatar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the choice dialog starts the camera, as the intent checked below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Robolectric records the intent instead of starting any camera app.
        Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The test acts as the camera: it writes a 200 by 100 PNG under the output URI's last path
        // segment inside the external cache dir.
        File shot = new File(mActivity.getExternalCacheDir(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // REQUEST_CAMERA with RESULT_OK has the binder read that file, cut it and report the new
        // path; the 200 by 100 shot comes out 64 by 64.
        image.onActivityResult(null, ApCommonBarBinder.ImageBinder.REQUEST_CAMERA, Activity.RESULT_OK);
        assertNotNull(path[0]);
        Bitmap cut = BitmapFactory.decodeFile(path[0]);
        assertEquals(64, cut.getWidth());
        assertEquals(64, cut.getHeight());
    }

    @Test
    public void checkToggledByItsRow() {
        CheckBox check = (CheckBox) row("支付宝", new CheckBox(mRoot.getContext()), 105);
        Boolean[] bound = {null};
        // value(false) sets the starting state; each row click then flips the box and passes the
        // new state to the callback.
        mBinder.check(105).value(false).bind((b, value) -> bound[0] = value);
        ((LinearLayout) check.getParent()).performClick();
        assertTrue(check.isChecked());
        assertTrue(bound[0]);
        ((LinearLayout) check.getParent()).performClick();
        assertFalse(check.isChecked());
        assertFalse(bound[0]);
    }
}
