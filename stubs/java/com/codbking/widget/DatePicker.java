// Stand-in for codbking PickTime's DatePicker: a row of NumberPicker wheels (year, month, day,
// hour, minute as the DateType asks) that yields the picked Date.
package com.codbking.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends LinearLayout {

    private NumberPicker year, month, day, hour, minute;
    private final Calendar calendar = Calendar.getInstance();
    private OnChangeLisener changeListener;

    public DatePicker(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /** Builds the wheels for type, showing start (now when null), years start ± yearLimit. */
    void init(DateType type, Date start, int yearLimit, OnChangeLisener listener) {
        removeAllViews();
        changeListener = listener;
        calendar.setTime(start == null ? new Date() : start);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        year = month = day = hour = minute = null;
        if (type != DateType.TYPE_HM) {
            int y = calendar.get(Calendar.YEAR);
            year = wheel(y - yearLimit, y + yearLimit, y);
            month = wheel(1, 12, calendar.get(Calendar.MONTH) + 1);
            day = wheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (type != DateType.TYPE_YMD) {
            hour = wheel(0, 23, calendar.get(Calendar.HOUR_OF_DAY));
            minute = wheel(0, 59, calendar.get(Calendar.MINUTE));
        }
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void onWheelChanged() {
        if (year != null) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year.getValue());
            calendar.set(Calendar.MONTH, month.getValue() - 1);
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            day.setMaxValue(max);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), max));
        }
        if (hour != null) {
            calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
            calendar.set(Calendar.MINUTE, minute.getValue());
        }
        if (changeListener != null) {
            changeListener.onChanged(getSelectDate());
        }
    }

    public Date getSelectDate() {
        return calendar.getTime();
    }
}
