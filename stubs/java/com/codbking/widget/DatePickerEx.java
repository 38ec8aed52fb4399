// Stand-in companion of codbking PickTime's DatePicker: wraps the picker a DatePickDialog holds
// (found by reflection by the app) so the app can read its picked date.
package com.codbking.widget;

import java.util.Date;

public class DatePickerEx extends DatePicker {

    private final DatePicker target;

    private DatePickerEx(DatePicker target) {
        super(target.getContext());
        this.target = target;
    }

    /** The picker wrapped, or null when picker is not a DatePicker. */
    public static DatePickerEx wrap(Object picker) {
        if (picker instanceof DatePickerEx) return (DatePickerEx) picker;
        return picker instanceof DatePicker ? new DatePickerEx((DatePicker) picker) : null;
    }

    @Override
    public Date getSelectDate() {
        return target.getSelectDate();
    }
}
