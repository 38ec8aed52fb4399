// Stands in for the AndFrame framework (com.andframe): default old-style DialogBuilder over platform dialogs.
package com.andframe.feature;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.andframe.api.DialogBuilder;
import com.andframe.impl.dialog.DialogBuilderImpl;
import com.andframe.impl.dialog.DialogEntity;

import java.util.Calendar;
import java.util.Date;

public class AfDialogBuilder implements DialogBuilder {

    private static final String PREFS = "andframe.dialog.keys";
    protected Context mContext;

    public AfDialogBuilder(Context context) {
        mContext = context;
    }

    @Override
    public Dialog showDialog(CharSequence title, CharSequence message) {
        return builder().title(title).message(message).show();
    }

    @Override
    public Dialog showDialog(CharSequence title, CharSequence message, CharSequence button, DialogInterface.OnClickListener listener) {
        return builder().title(title).message(message).button(button, listener).show();
    }

    @Override
    public Dialog showDialog(CharSequence title, CharSequence message, CharSequence negative, DialogInterface.OnClickListener lNegative,
                             CharSequence positive, DialogInterface.OnClickListener lPositive) {
        return builder().title(title).message(message).button(negative, lNegative).button(positive, lPositive).show();
    }

    @Override
    public Dialog showKeyDialog(String key, CharSequence title, CharSequence message) {
        return builder().key(key).title(title).message(message).show();
    }

    @Override
    public Dialog showKeyDialog(String key, int defaultWhich, CharSequence title, CharSequence message,
                                CharSequence positive, DialogInterface.OnClickListener lPositive,
                                CharSequence negative, DialogInterface.OnClickListener lNegative) {
        int which = prefs(mContext).getInt(key + ".which", 0);
        if (isKeyDismissed(mContext, key)) {
            DialogInterface.OnClickListener l = which == DialogInterface.BUTTON_NEGATIVE ? lNegative : lPositive;
            if (l != null) l.onClick(null, which);
            return null;
        }
        return builder().key(key).title(title).message(message).button(negative, lNegative).button(positive, lPositive).show();
    }

    @Override
    public Dialog selectItem(CharSequence title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        return builder().title(title).items(items, listener).show();
    }

    @Override
    public Dialog showProgressDialog(CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog inputText(CharSequence title, CharSequence value, int inputType, InputTextListener listener) {
        return builder().title(title).inputText(inputType, value, listener).show();
    }

    @Override
    public Dialog selectDate(CharSequence title, Date date, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = calendar(date);
        DatePickerDialog dialog = new DatePickerDialog(mContext, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (title != null) dialog.setTitle(title);
        if (listener instanceof OnDateSetVerifyListener) {
            OnDateSetVerifyListener verify = (OnDateSetVerifyListener) listener;
            dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                DatePicker p = dialog.getDatePicker();
                if (verify.onPreDateSet(p, p.getYear(), p.getMonth(), p.getDayOfMonth())) {
                    dialog.dismiss();
                    listener.onDateSet(p, p.getYear(), p.getMonth(), p.getDayOfMonth());
                }
            }));
        }
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog selectTime(CharSequence title, Date date, TimePickerDialog.OnTimeSetListener listener) {
        Calendar c = calendar(date);
        TimePicker[] picker = new TimePicker[1];
        TimePickerDialog dialog = new TimePickerDialog(mContext, listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true) {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                picker[0] = view;
                super.onTimeChanged(view, hour, minute);
            }
        };
        if (title != null) dialog.setTitle(title);
        if (listener instanceof OnTimeSetVerifyListener) {
            OnTimeSetVerifyListener verify = (OnTimeSetVerifyListener) listener;
            int[] hm = {c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
            dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                TimePicker p = picker[0];
                int h = p == null ? hm[0] : p.getHour(), m = p == null ? hm[1] : p.getMinute();
                if (verify.onPreTimeSet(dialog, p, h, m)) {
                    dialog.dismiss();
                    listener.onTimeSet(p, h, m);
                }
            }));
        }
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog selectDateTime(CharSequence title, Date date, OnDateTimeSetListener listener) {
        Calendar c = calendar(date);
        boolean verify = listener instanceof OnDateTimeSetVerifyListener;
        return selectDate(title, date, new OnDateSetVerifyListener() {
            @Override
            public boolean onPreDateSet(DatePicker view, int y, int m, int d) {
                return !verify || ((OnDateTimeSetVerifyListener) listener).onPreDateSet(view, y, m, d);
            }

            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                selectTime(title, c.getTime(), new OnTimeSetVerifyListener() {
                    @Override
                    public boolean onPreTimeSet(Object dialog, TimePicker v, int h, int min) {
                        return !verify || ((OnDateTimeSetVerifyListener) listener).onPreTimeSet(v, h, min);
                    }

                    @Override
                    public void onTimeSet(TimePicker v, int h, int min) {
                        listener.onDateTimeSet(y, m, d, h, min);
                    }
                });
            }
        });
    }

    @Override
    public com.andframe.api.dialog.DialogBuilder builder() {
        return new DialogBuilderImpl(mContext);
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        return c;
    }

    // ---- shared with DialogBuilderImpl ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isKeyDismissed(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** Text that holds tags becomes html; plain text stays the same object. */
    public static CharSequence html(CharSequence text) {
        String s = text.toString();
        return s.contains("<") && s.contains(">") ? Html.fromHtml(s) : text;
    }

    public static CheckBox keyCheck(Context context) {
        CheckBox check = new CheckBox(context);
        check.setText("不再提示");
        return check;
    }

    /** Wraps a button listener so a ticked key box remembers the choice. */
    public static DialogInterface.OnClickListener remember(Context context, String key, CheckBox check, int which,
                                                           DialogInterface.OnClickListener listener) {
        if (key == null || check == null) return listener;
        return (dialog, w) -> {
            if (check.isChecked()) {
                prefs(context).edit().putBoolean(key, true).putInt(key + ".which", which).apply();
            }
            if (listener != null) listener.onClick(dialog, w);
        };
    }

    /** An input dialog that closes only when the listener says so. */
    public static Dialog buildInput(Context context, DialogEntity entity) {
        EditText input = new EditText(context);
        if (entity.inputType != 0) input.setInputType(entity.inputType);
        if (entity.inputHint != null) input.setHint(entity.inputHint);
        if (entity.inputText != null) {
            input.setText(entity.inputText);
            input.setSelection(input.getText().length());
        }
        AlertDialog dialog = new AlertDialog(context) {
            @Override
            public void show() {
                super.show();
                // after show the button exists: a false answer keeps the dialog open
                getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
                    if (entity.inputListener.onInputTextConfirm(input, input.getText().toString())) {
                        dismiss();
                    }
                });
            }
        };
        if (entity.title != null) dialog.setTitle(entity.title);
        dialog.setView(input);
        dialog.setCancelable(entity.cancelable);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (d, w) -> {
            if (entity.inputListener instanceof InputTextCancelable) {
                ((InputTextCancelable) entity.inputListener).onInputTextCancel(input);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (d, w) -> { });
        return dialog;
    }
}
