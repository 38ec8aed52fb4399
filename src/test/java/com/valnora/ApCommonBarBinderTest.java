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
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andframe.impl.viewer.ViewerWrapper;
import com.valnora.application.ApApp;
import com.valnora.impl.ApCommonBarBinder;

import java.util.Calendar;
import java.util.Date;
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
        mRoot.addView(row);
        return value;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        mRoot = new LinearLayout(activity);
        activity.setContentView(mRoot);
        mBinder = new ApCommonBarBinder(new ViewerWrapper(mRoot)).setSmart(true);
    }

    @Test
    public void textIsVerifiedInTheDialogTitledByTheRowLabel() {
        TextView name = row("姓名", new TextView(mRoot.getContext()), 101);
        AtomicReference<String> bound = new AtomicReference<>();
        mBinder.text(101).verifyPersonName().bind((binder, value) -> bound.set(value));
        ((LinearLayout) name.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("姓名", shadowOf(dialog).getTitle().toString());
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("x1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(bound.get());
        assertTrue(dialog.isShowing());
        input.setText("张三");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("张三", bound.get());
        assertEquals("张三", name.getText().toString());
    }

    @Test
    public void selectReportsTheItemAndItsIndex() {
        TextView sex = row("性别", new TextView(mRoot.getContext()), 102);
        int[] index = {-1};
        ApCommonBarBinder.SelectBinder binder = mBinder.select(102, "男", "女").bind((b, value, i) -> index[0] = i);
        binder.value("女");
        assertEquals(1, index[0]);
        assertEquals("女", sex.getText().toString());
        ((LinearLayout) sex.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        startBinder.verifyBefore(closeBinder);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 9);
        Date close = calendar.getTime();
        closeBinder.value(close);
        startBinder.format("yyyy/M/d").value(close);
        assertEquals("2024/3/9", start.getText().toString());
        ApCommonBarBinder.MonthBinder month = mBinder.month(103);
        ((ApCommonBarBinder.MonthBinder) month.format("y-M")).value(close);
        assertEquals("2024-3", start.getText().toString());
    }

    @Test
    public void checkToggledByItsRow() {
        CheckBox check = (CheckBox) row("支付宝", new CheckBox(mRoot.getContext()), 105);
        Boolean[] bound = {null};
        mBinder.check(105).value(false).bind((b, value) -> bound[0] = value);
        ((LinearLayout) check.getParent()).performClick();
        assertTrue(check.isChecked());
        assertTrue(bound[0]);
        ((LinearLayout) check.getParent()).performClick();
        assertFalse(check.isChecked());
        assertFalse(bound[0]);
    }
}
