/*
 * Checks the date and time pickers of AppDialogBuilder under ApApp: the dialog is shown at once,
 * the sure button reports the picked values, and a verify listener can refuse a date and keep the
 * dialog open. Each test starts the picker at a Calendar built by at, so the expected values
 * follow from that start.
 */
package cn.renvalor.study.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.renvalor.study.app.R;

import com.andframe.api.DialogBuilder;
import com.valnora.application.ApApp;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Date and time selection of AppDialogBuilder: the picker dialog returns the picked values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApApp.class)
public class AppDialogBuilderTest {

    private Activity activity() {
        // The activity is resumed so that the dialog has a window to show in.
        return Robolectric.buildActivity(AppCompatActivity.class).create().start().resume().get();
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Month is the zero-based Calendar constant, and seconds are cleared.
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    @Test
    public void selectDateReturnsZeroBasedMonth() {
        AtomicReference<List<Integer>> got = new AtomicReference<>();
        Dialog dialog = new AppDialogBuilder(activity()).selectDate("日期",
                at(2020, Calendar.MAY, 5, 9, 7).getTime(),
                (DatePicker view, int y, int m, int d) -> got.set(Arrays.asList(y, m, d)));
        assertTrue(dialog.isShowing());
        // The dialog is confirmed through its sure button, not through a Dialog API.
        dialog.findViewById(R.id.sure).performClick();
        // Calendar.MAY is 4, and the listener gets that zero-based month unchanged.
        assertEquals(Arrays.asList(2020, 4, 5), got.get());
        assertFalse(dialog.isShowing());
    }

    interface Verify extends DialogBuilder.OnDateSetVerifyListener {
    }

    @Test
    public void verifyListenerKeepsDialogOpenUntilAccepted() {
        AtomicBoolean accept = new AtomicBoolean(false);
        AtomicReference<List<Integer>> got = new AtomicReference<>();
        Verify listener = new Verify() {
            // Returning false makes the sure press do nothing: onDateSet is not called and the
            // dialog stays open.
            public boolean onPreDateSet(DatePicker view, int year, int month, int day) {
                return accept.get();
            }

            public void onDateSet(DatePicker view, int y, int m, int d) {
                got.set(Arrays.asList(y, m, d));
            }
        };
        Dialog dialog = new AppDialogBuilder(activity()).selectDate("日期",
                at(2019, Calendar.DECEMBER, 31, 0, 0).getTime(), listener);
        dialog.findViewById(R.id.sure).performClick();
        assertNull(got.get());
        assertTrue(dialog.isShowing());
        accept.set(true);
        // The second press is accepted, so onDateSet runs and the dialog closes.
        dialog.findViewById(R.id.sure).performClick();
        // Calendar.DECEMBER is 11.
        assertEquals(Arrays.asList(2019, 11, 31), got.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectTimeReturnsHourAndMinute() {
        AtomicReference<List<Integer>> got = new AtomicReference<>();
        Dialog dialog = new AppDialogBuilder(activity()).selectTime("时间",
                at(2020, Calendar.MAY, 5, 14, 30).getTime(),
                (TimePicker view, int h, int m) -> got.set(Arrays.asList(h, m)));
        dialog.findViewById(R.id.sure).performClick();
        // The start time 14:30 comes back as hour 14 and minute 30, in 24-hour form.
        assertEquals(Arrays.asList(14, 30), got.get());
    }
}
