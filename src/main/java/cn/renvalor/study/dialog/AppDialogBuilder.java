/*
 * Replaces the framework's default dialogs with a bottom sheet for text input and wheel-style
 * pickers for date, time and date-time selection. The bottom sheet is used only when the context
 * is a FragmentActivity, because it is shown through that activity's support FragmentManager;
 * otherwise the superclass dialog is built. Each picker method configures a DatePickDialog, shows
 * it and returns it. A plain listener is called from the picker's sure callback. A verifying
 * listener instead gets a click handler on the confirm view, installed after show, which asks the
 * listener first and dismisses only when it approves.
 */
package cn.renvalor.study.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.renvalor.study.app.R;

import com.andframe.api.dialog.DialogBuilder;
import com.andframe.impl.dialog.DialogBuilderImpl;
import com.andframe.util.java.AfReflecter;
import com.valnora.impl.ApDialogBuilder;
import com.valnora.impl.dialog.PackBuilder;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.DatePickerEx;
import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

/**
 * Every dialog created here is bound to mContext, which is read from the superclass.
 */
public class AppDialogBuilder extends ApDialogBuilder {

    public AppDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public DialogBuilder builder() {
        // Its create() hands the collected entity to a PackBuilder that overrides only the
        // text-input case, so all other dialog kinds keep PackBuilder's own building.
        return new DialogBuilderImpl(mContext) {

            @Override
            public Dialog create() {
                return new PackBuilder(AppDialogBuilder.this.mContext, entity) {
                    @Override
                    public Dialog buildInputText() {
                        if (AppDialogBuilder.this.mContext instanceof FragmentActivity) {
                            FragmentManager fragmentManager = ((FragmentActivity) AppDialogBuilder.this.mContext).getSupportFragmentManager();
                            BottomInputDialog.Builder builder = new BottomInputDialog.Builder();
                            builder.setTitle(entity.title).setValue(entity.inputText).setHint(entity.inputHint)
                                    .setType(entity.inputType).setListener((input, content) -> {
                                // The returned flag decides whether the bottom sheet closes on
                                // submit, and the entity's listener makes that decision when it is
                                // present.
                                if (entity.inputListener != null) {
                                    return entity.inputListener.onInputTextConfirm(input, content);
                                }
                                return false;
                            });
                            return builder.show(fragmentManager).getDialog();
                        }
                        // Without a FragmentActivity there is no support FragmentManager, so
                        // PackBuilder's own input dialog is built.
                        return super.buildInputText();
                    }
                }.build();
            }
        };
    }

    @Override
    public Dialog inputText(CharSequence title, CharSequence value, int type, com.andframe.api.DialogBuilder.InputTextListener listener) {
        // This is the same redirect as in builder(), but the caller's listener goes straight to
        // the bottom sheet. Its true/false result controls closing, and a listener that is also an
        // InputTextCancelable receives the cancel.
        if (mContext instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
            BottomInputDialog.Builder builder = new BottomInputDialog.Builder();
            builder.setTitle(title).setValue(value).setType(type).setListener(listener);
            return builder.show(fragmentManager).getDialog();
        }
        return super.inputText(title, value, type, listener);
    }

    @Override
    public Dialog selectDate(CharSequence text, Date date, DatePickerDialog.OnDateSetListener listener) {
        // show() is overridden because the confirm view exists only after the dialog's content has
        // been created, which happens during the first show.
        DatePickDialog pickDialog = new DatePickDialog(mContext) {
            @Override
            public void show() {
                super.show();
                // Listeners without verification skip this block and rely on the sure callback set
                // further down.
                if (listener instanceof com.andframe.api.DialogBuilder.OnDateSetVerifyListener) {
                    // Setting a new click listener on the confirm view replaces its earlier one,
                    // so from here on this verify path decides when the dialog closes.
                    View confirmView = findViewById(R.id.sure);
                    if (confirmView != null) {
                        confirmView.setOnClickListener(btn -> {
                            try {
                                // The selection is read from the dialog's own picker, found by
                                // reflection as the member typed as DatePickerEx's superclass and
                                // then wrapped. If no picker is obtained, the dialog closes
                                // without notifying the listener.
                                DatePickerEx pickerEx = DatePickerEx.wrap(
                                        AfReflecter.getMemberByType(this, DatePickerEx.class.getSuperclass()));
                                if (pickerEx == null) {
                                    dismiss();
                                    Log.w("AppDialogBuilder", "找不到：DatePicker");
                                    return;
                                }
                                // Calendar.MONTH is zero-based, matching what
                                // DatePicker.updateDate and OnDateSetListener expect: March comes
                                // out as 2 and is passed on as 2.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(pickerEx.getSelectDate());
                                // A DatePicker is built only so the listener receives a view
                                // holding the chosen date, as the platform listener signature
                                // requires.
                                DatePicker picker = new DatePicker(AppDialogBuilder.this.mContext);
                                picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                // A false answer leaves the dialog open with the selection intact,
                                // so the user can pick again; true dismisses the dialog before the
                                // date is reported.
                                if (((com.andframe.api.DialogBuilder.OnDateSetVerifyListener) listener).onPreDateSet(picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))) {
                                    dismiss();
                                    listener.onDateSet(picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                }
                            } catch (IllegalAccessException e) {
                                // Reflection access errors are only printed, and the dialog stays
                                // open.
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        };
        pickDialog.setTitle(text.toString());
        pickDialog.setYearLimt(1000);
        pickDialog.setType(DateType.TYPE_YMD);
        pickDialog.setOnChangeLisener(null);
        pickDialog.setStartDate(date);
        // Used for listeners without verification: the confirmed date is split into year,
        // zero-based month and day, and passed along with a matching DatePicker.
        pickDialog.setOnSureLisener((date1) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            DatePicker picker = new DatePicker(mContext);
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            listener.onDateSet(picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        });
        pickDialog.show();
        return pickDialog;
    }

    @Override
    public Dialog selectTime(CharSequence text, Date date, TimePickerDialog.OnTimeSetListener listener) {
        // Mirrors selectDate with an hour-minute picker. The verify path calls onPreTimeSet with
        // null as its first argument and a TimePicker filled from the selection.
        DatePickDialog pickDialog = new DatePickDialog(mContext) {
            @Override
            public void show() {
                super.show();
                if (listener instanceof com.andframe.api.DialogBuilder.OnTimeSetVerifyListener) {
                    View confirmView = findViewById(R.id.sure);
                    if (confirmView != null) {
                        confirmView.setOnClickListener(btn -> {
                            try {
                                DatePickerEx pickerEx = DatePickerEx.wrap(
                                        AfReflecter.getMemberByType(this, DatePickerEx.class.getSuperclass()));
                                if (pickerEx == null) {
                                    dismiss();
                                    Log.w("AppDialogBuilder", "找不到：DatePicker");
                                    return;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(pickerEx.getSelectDate());
                                TimePicker picker = new TimePicker(AppDialogBuilder.this.mContext);
                                // HOUR_OF_DAY runs from 0 to 23, so 2 PM is passed as 14, the form
                                // that TimePicker and OnTimeSetListener use.
                                picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                                if (((com.andframe.api.DialogBuilder.OnTimeSetVerifyListener) listener).onPreTimeSet(null, picker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
                                    dismiss();
                                    listener.onTimeSet(picker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        };
        pickDialog.setTitle(text.toString());
        pickDialog.setType(DateType.TYPE_HM);
        pickDialog.setOnChangeLisener(null);
        pickDialog.setStartDate(date);
        // Without verification, the confirmed time goes straight to onTimeSet.
        pickDialog.setOnSureLisener((date1) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            TimePicker picker = new TimePicker(mContext);
            picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            listener.onTimeSet(picker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        });
        pickDialog.show();
        return pickDialog;
    }

    @Override
    public Dialog selectDateTime(CharSequence text, Date date, com.andframe.api.DialogBuilder.OnDateTimeSetListener listener) {
        // The verify listener must approve the date and then the time before this dialog closes.
        DatePickDialog pickDialog = new DatePickDialog(mContext) {
            @Override
            public void show() {
                super.show();
                if (listener instanceof com.andframe.api.DialogBuilder.OnDateTimeSetVerifyListener) {
                    View confirmView = findViewById(R.id.sure);
                    if (confirmView != null) {
                        confirmView.setOnClickListener(btn -> {
                            try {
                                DatePickerEx pickerEx = DatePickerEx.wrap(
                                        AfReflecter.getMemberByType(this, DatePickerEx.class.getSuperclass()));
                                if (pickerEx == null) {
                                    dismiss();
                                    Log.w("AppDialogBuilder", "找不到：DatePicker");
                                    return;
                                }
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(pickerEx.getSelectDate());
                                DatePicker picker = new DatePicker(AppDialogBuilder.this.mContext);
                                picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                // Date approval alone is not enough: rejecting here skips the time
                                // check and keeps the dialog open.
                                if (((com.andframe.api.DialogBuilder.OnDateTimeSetVerifyListener) listener).onPreDateSet(picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))) {
                                    TimePicker picker2 = new TimePicker(AppDialogBuilder.this.mContext);
                                    picker2.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                    picker2.setCurrentMinute(calendar.get(Calendar.MINUTE));
                                    // Only when both onPreDateSet and onPreTimeSet return true is
                                    // the dialog dismissed and onDateTimeSet called with all five
                                    // fields, with the month zero-based.
                                    if (((com.andframe.api.DialogBuilder.OnDateTimeSetVerifyListener) listener).onPreTimeSet(picker2, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
                                        dismiss();
                                        listener.onDateTimeSet(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                                                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        };
        pickDialog.setTitle(text.toString());
        pickDialog.setYearLimt(1000);
        pickDialog.setType(DateType.TYPE_YMDHM);
        pickDialog.setOnChangeLisener(null);
        pickDialog.setStartDate(date);
        // The unverified path builds no pickers, since OnDateTimeSetListener takes plain numbers.
        pickDialog.setOnSureLisener((date1) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            listener.onDateTimeSet(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        });
        pickDialog.show();
        return pickDialog;
    }

}
