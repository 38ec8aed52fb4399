// Stands in for the AndFrame framework (com.andframe): the old dialog API, written from its callers.
package com.andframe.api;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Date;

public interface DialogBuilder {

    interface InputTextListener {
        /** @return true to close the dialog */
        boolean onInputTextConfirm(EditText input, String value);
    }

    interface InputTextCancelable {
        void onInputTextCancel(EditText input);
    }

    interface OnDateSetVerifyListener extends DatePickerDialog.OnDateSetListener {
        boolean onPreDateSet(DatePicker view, int year, int month, int day);
    }

    interface OnTimeSetVerifyListener extends TimePickerDialog.OnTimeSetListener {
        boolean onPreTimeSet(Object dialog, TimePicker view, int hour, int minute);
    }

    interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    interface OnDateTimeSetVerifyListener extends OnDateTimeSetListener {
        boolean onPreDateSet(DatePicker view, int year, int month, int day);
        boolean onPreTimeSet(TimePicker view, int hour, int minute);
    }

    Dialog showDialog(CharSequence title, CharSequence message);
    Dialog showDialog(CharSequence title, CharSequence message, CharSequence button, DialogInterface.OnClickListener listener);
    Dialog showDialog(CharSequence title, CharSequence message, CharSequence negative, DialogInterface.OnClickListener lNegative,
                      CharSequence positive, DialogInterface.OnClickListener lPositive);
    /** Shows the message unless the user ticked "don't show again" for this key. */
    Dialog showKeyDialog(String key, CharSequence title, CharSequence message);
    /** Like the above; a remembered choice runs its listener without showing the dialog. */
    Dialog showKeyDialog(String key, int defaultWhich, CharSequence title, CharSequence message,
                         CharSequence positive, DialogInterface.OnClickListener lPositive,
                         CharSequence negative, DialogInterface.OnClickListener lNegative);
    Dialog selectItem(CharSequence title, CharSequence[] items, DialogInterface.OnClickListener listener);
    Dialog showProgressDialog(CharSequence message);
    Dialog inputText(CharSequence title, CharSequence value, int inputType, InputTextListener listener);
    Dialog selectDate(CharSequence title, Date date, DatePickerDialog.OnDateSetListener listener);
    Dialog selectTime(CharSequence title, Date date, TimePickerDialog.OnTimeSetListener listener);
    Dialog selectDateTime(CharSequence title, Date date, OnDateTimeSetListener listener);
    com.andframe.api.dialog.DialogBuilder builder();
}
