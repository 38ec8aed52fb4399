/*
 * Turns the rows of a form into editors. Each factory method builds a Binder for one view id: the
 * binder finds the view through the shared Viewer, chooses a click target, and on click opens a
 * dialog (text, number, list, ticks, date, time, image source) or starts a page. A picked value is
 * stored, shown with the binder's display() and passed to the bound callback. mSmart is read only
 * when a binder is built, so setSmart must come before the factory calls; mHintPrefix is read at
 * each title(). Image binders also need the pager's activity results fed to their
 * onActivityResult.
 */
package com.valnora.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.andframe.$;
import com.andframe.api.DialogBuilder;
import com.andframe.api.pager.Pager;
import com.andframe.api.viewer.Viewer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valnora.activity.ApFragmentActivity;
import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Binds the rows ("bars") of a form page: a value view (text, date, choice, check, image ...)
 * that is edited through a dialog when its row is clicked, and a callback that gets each new
 * value. In smart mode the click target is the value view's parent row, and the dialog title is
 * the row's label; otherwise the value view itself, until click(id) names another view.
 */
public class ApCommonBarBinder {

    /**
     * Supplies views and the context. When it is a Pager, Fragment or Activity, it also shows
     * toasts and starts pages and activities.
     */
    protected final Viewer mViewer;
    /**
     * Read only in the Binder constructor, so changing it affects binders created afterwards and
     * leaves existing ones as they are.
     */
    protected boolean mSmart;
    /**
     * Never null, because setHintPrefix turns null into the empty string, so title() can always
     * prepend it.
     */
    protected String mHintPrefix = "";

    public ApCommonBarBinder(Viewer viewer) {
        mViewer = viewer;
    }

    public ApCommonBarBinder setSmart(boolean smart) {
        mSmart = smart;
        return this;
    }

    /** Put before each dialog title, e.g. "设置". */
    public ApCommonBarBinder setHintPrefix(String prefix) {
        mHintPrefix = prefix == null ? "" : prefix;
        return this;
    }

    public TextBinder text(int id) {
        return new TextBinder(id);
    }

    public InputBinder input(int id) {
        return new InputBinder(id);
    }

    public NumberBinder number(int id) {
        return new NumberBinder(id);
    }

    /**
     * Null or no items become an empty list; clicking such a bar then does nothing.
     */
    public SelectBinder select(int id, CharSequence... items) {
        return new SelectBinder(id, items);
    }

    public MultiChoiceBinder multiChoice(int id, CharSequence... items) {
        return new MultiChoiceBinder(id, items);
    }

    public DateBinder date(int id) {
        return new DateBinder(id);
    }

    public MonthBinder month(int id) {
        return new MonthBinder(id);
    }

    public DateTimeBinder datetime(int id) {
        return new DateTimeBinder(id);
    }

    public CheckBinder check(int id) {
        return new CheckBinder(id);
    }

    public ImageBinder image(int id) {
        return new ImageBinder(id);
    }

    /**
     * Only records the fragment class; the page is started when the row is clicked.
     */
    public FragmentBinder fragment(int id, Class<? extends Fragment> fragment) {
        return new FragmentBinder(id, fragment);
    }

    protected Context getContext() {
        return mViewer.getContext();
    }

    /**
     * A Pager shows its own short toast, and otherwise a plain Toast is used if a context exists.
     * With neither, the text is dropped.
     */
    protected void toast(CharSequence text) {
        if (mViewer instanceof Pager) {
            ((Pager) mViewer).makeToastShort(text);
        } else if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from value(), so it fires both for values set in code and for values the user picks.
     */
    public interface CommonBind<V> {
        void onBind(Binder<?, V> binder, V value);
    }

    public interface SelectBind {
        void onBind(SelectBinder binder, String value, int index);
    }

    public interface MultiChoiceBind {
        /** text joins the checked items; checked[i] tells whether item i is checked. */
        void onBind(MultiChoiceBinder binder, String text, int count, boolean[] checked);
    }

    /**
     * One bar: its value view, click target, dialog title and value. B is the binder's own type,
     * so chained calls keep it.
     */
    public abstract class Binder<B extends Binder<B, V>, V> implements View.OnClickListener {

        protected final int mId;
        /**
         * May be null when the id is not found. display(), title() and the click target all
         * tolerate that, so a missing view leaves a bar that does nothing.
         */
        protected final View mView;
        /**
         * The view whose click opens the editor. It keeps this binder as its listener until
         * setTarget replaces it.
         */
        protected View mTarget;
        protected CharSequence mHint;
        /**
         * The last value set or picked. It is null until then, and the subclasses show null as
         * empty or unchecked.
         */
        protected V mValue;
        protected CommonBind<V> mBind;

        /**
         * Runs before any subclass field initializer, so subclass fields are still at their
         * defaults here. Subclasses adjust listeners or fields afterwards in their own
         * constructors.
         */
        protected Binder(int id) {
            mId = id;
            mView = mViewer.findViewById(id);
            View target = mView;
            // In smart mode the parent row becomes the click target, so tapping anywhere on the
            // row, label included, opens the editor. With no parent, or a parent that is not a
            // View, the value view itself stays the target.
            if (mSmart && mView != null && mView.getParent() instanceof View) {
                target = (View) mView.getParent();
            }
            setTarget(target);
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            // Every subclass names its own class, or an ancestor it extends, as B. The cast
            // therefore holds, and chained calls keep the concrete type.
            return (B) this;
        }

        /**
         * The old target loses its listener first, so a view replaced by click(id) no longer opens
         * the editor. A null target leaves the bar with no click view at all.
         */
        private void setTarget(View target) {
            if (mTarget != null) {
                mTarget.setOnClickListener(null);
            }
            mTarget = target;
            if (target != null) {
                target.setOnClickListener(this);
            }
        }

        /** The view that opens the editor, instead of the default target. */
        public B click(int id) {
            // An id that is not found gives null, which removes click handling entirely.
            setTarget(mViewer.findViewById(id));
            return self();
        }

        public B hint(CharSequence hint) {
            mHint = hint;
            return self();
        }

        public B hintResId(int resId) {
            // Resolves the string through the viewer's context at the time of the call.
            return hint(getContext().getString(resId));
        }

        /** Shows the value and reports it to the callback, if one is bound already. */
        public B value(V value) {
            // The value is stored and shown before the callback runs, so a callback that reads
            // mValue or the view sees the new value. Binding a callback after setting a value does
            // not replay that value.
            mValue = value;
            display(value);
            if (mBind != null) {
                mBind.onBind(this, value);
            }
            return self();
        }

        public B bind(CommonBind<V> bind) {
            // Replaces any earlier callback, since only one is kept.
            mBind = bind;
            return self();
        }

        /** A value picked by the user: shown, then reported. */
        protected void onValuePicked(V value) {
            // Text, number, date, time, check and image picks arrive here. SelectBinder calls
            // value() directly, and MultiChoiceBinder sets its value itself.
            value(value);
        }

        protected void display(V value) {
            // Views that are not TextViews show nothing, and null shows as empty text.
            if (mView instanceof TextView) {
                ((TextView) mView).setText(value == null ? "" : String.valueOf(value));
            }
        }

        /** The dialog title: the hint, else the row's label, else the view's own hint. */
        protected CharSequence title() {
            // Example: with no hint and a row holding the label "Name" beside the value view, the
            // title is the prefix followed by "Name".
            CharSequence hint = mHint;
            if (hint == null && mView != null && mView.getParent() instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) mView.getParent();
                // Stops at the first non-empty TextView sibling, whether it comes before or after
                // the value view. The value view itself is skipped.
                for (int i = 0; i < row.getChildCount() && hint == null; i++) {
                    View child = row.getChildAt(i);
                    if (child != mView && child instanceof TextView && !TextUtils.isEmpty(((TextView) child).getText())) {
                        hint = ((TextView) child).getText();
                    }
                }
            }
            // The last fallback is the value view's own hint. With none, only the prefix is
            // returned.
            if (hint == null && mView instanceof TextView) {
                hint = ((TextView) mView).getHint();
            }
            return mHintPrefix + (hint == null ? "" : hint);
        }
    }

    /** Text edited in an input dialog, with checks run before the dialog closes. */
    public class TextBinder extends Binder<TextBinder, String> {

        /**
         * The input type handed to the dialog; InputBinder widens it to multi-line.
         */
        protected int mInputType = InputType.TYPE_CLASS_TEXT;
        protected boolean mNoEmpty, mPersonName;
        /**
         * Zero means no limit. Both limits count bytes the same way verify() does.
         */
        protected int mMinByte, mMaxByte;
        /**
         * When set, a click runs it instead of the input dialog.
         */
        protected Runnable mStart;

        public TextBinder(int id) {
            super(id);
        }

        public TextBinder verifyNoEmpty() {
            mNoEmpty = true;
            return this;
        }

        public TextBinder verifyMinByte(int bytes) {
            mMinByte = bytes;
            return this;
        }

        /** Chinese characters count two bytes. */
        public TextBinder verifyMaxByte(int bytes) {
            mMaxByte = bytes;
            return this;
        }

        public TextBinder verifyPersonName() {
            mPersonName = true;
            return this;
        }

        /** A click runs this instead of the input dialog. */
        public TextBinder start(Runnable runnable) {
            mStart = runnable;
            return this;
        }

        @Override
        public void onClick(View v) {
            // No dialog opens and no value is picked here, so any value must come back through
            // value().
            if (mStart != null) {
                mStart.run();
                return;
            }
            // The dialog opens with the current value. The callback toasts the reason and returns
            // false to refuse an entry, or returns true after the value has been picked.
            $.dialog(getContext()).inputText(title(), mValue, mInputType, (input, value) -> {
                String error = verify(value);
                if (error != null) {
                    toast(error);
                    return false;
                }
                onValuePicked(value);
                return true;
            });
        }

        /** The reason the value is refused, or null. */
        protected String verify(String value) {
            // The title doubles as the field name in each message, so any hint prefix appears
            // there too.
            String name = String.valueOf(title());
            // Only this empty check trims; the byte count below measures the untrimmed text.
            if (mNoEmpty && TextUtils.isEmpty(value.trim())) {
                return name + "不能为空";
            }
            int bytes = 0;
            // Each char below 0x80 counts one byte and any other counts two. "ab中" counts 1+1+2 =
            // 4, so verifyMaxByte(3) refuses it. A character outside the basic plane is two chars
            // and counts four.
            for (int i = 0; i < value.length(); i++) {
                bytes += value.charAt(i) < 0x80 ? 1 : 2;
            }
            // The checks run in this order, and only the first failure is reported.
            if (mMinByte > 0 && bytes < mMinByte) {
                return name + "不能少于" + mMinByte + "个字符（汉字算两个）";
            }
            if (mMaxByte > 0 && bytes > mMaxByte) {
                return name + "不能超过" + mMaxByte + "个字符（汉字算两个）";
            }
            if (mPersonName && !value.trim().matches("[\\u4e00-\\u9fa5·]{2,16}|[a-zA-Z][a-zA-Z .]{1,31}")) {
                return "请输入真实姓名（2个以上汉字或英文字母）";
            }
            return null;
        }
    }

    /** Free text: typed straight into an EditText (each change reported), else in a dialog. */
    public class InputBinder extends TextBinder {

        /**
         * True only while display() writes into the EditText. The watcher then skips that write,
         * so a value set in code is not reported a second time after value() has already reported
         * it.
         */
        private boolean mDisplaying;

        public InputBinder(int id) {
            super(id);
            // Set after super(), so it replaces the plain text type.
            mInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (mView instanceof EditText) {
                // An EditText is edited in place, so the listener set by the Binder constructor is
                // removed and no dialog opens. In smart mode this clears the row.
                mTarget.setOnClickListener(null);
                ((EditText) mView).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Typing updates mValue and calls the common callback directly, bypassing
                        // value() and display(), so the text being edited is not rewritten.
                        if (mDisplaying) return;
                        mValue = s.toString();
                        if (mBind != null) mBind.onBind(InputBinder.this, mValue);
                    }
                });
            }
        }

        @Override
        protected void display(String value) {
            // The write is skipped when the EditText already holds the value, which avoids
            // resetting the text and firing a needless change. Other views are always written.
            if (!(mView instanceof EditText) || !TextUtils.equals(((EditText) mView).getText(), value)) {
                mDisplaying = true;
                super.display(value);
                mDisplaying = false;
            }
        }
    }

    /** A whole number within range(min, max), shown with its unit. */
    public class NumberBinder extends Binder<NumberBinder, Integer> {

        /**
         * The defaults span every int, so without range() any parseable number is accepted.
         */
        protected int mMin = Integer.MIN_VALUE, mMax = Integer.MAX_VALUE;
        protected String mUnit = "";

        public NumberBinder(int id) {
            super(id);
        }

        public NumberBinder range(int min, int max) {
            mMin = min;
            mMax = max;
            return this;
        }

        public NumberBinder unit(String unit) {
            mUnit = unit == null ? "" : unit;
            return this;
        }

        @Override
        protected void display(Integer value) {
            // The unit follows the number with no space: 5 with unit "kg" shows "5kg".
            if (mView instanceof TextView) {
                ((TextView) mView).setText(value == null ? "" : value + mUnit);
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog opens with the bare number, without the unit.
            String value = mValue == null ? "" : String.valueOf(mValue);
            $.dialog(getContext()).inputText(title(), value, InputType.TYPE_CLASS_NUMBER, (input, text) -> {
                int number;
                try {
                    // Surrounding spaces are trimmed. Text that is not an int, including one
                    // beyond int range, throws and is refused with a toast.
                    number = Integer.parseInt(text.trim());
                } catch (NumberFormatException e) {
                    toast("请输入数字");
                    return false;
                }
                // Both bounds are inclusive: with range(1, 10), 1 and 10 are accepted while 0 and
                // 11 are refused.
                if (number < mMin || number > mMax) {
                    toast("请输入" + mMin + "到" + mMax + "之间的数字");
                    return false;
                }
                onValuePicked(number);
                return true;
            });
        }
    }

    /** One of the items, picked from a list. */
    public class SelectBinder extends Binder<SelectBinder, String> {

        protected final CharSequence[] mItems;
        /**
         * Kept apart from the common callback because it also receives the item's index; value()
         * calls both.
         */
        protected SelectBind mSelectBind;

        public SelectBinder(int id, CharSequence... items) {
            super(id);
            mItems = items == null ? new CharSequence[0] : items;
        }

        public SelectBinder bind(SelectBind bind) {
            mSelectBind = bind;
            return this;
        }

        /** Shows the item and reports it with its index, if it is one of the items. */
        @Override
        public SelectBinder value(String value) {
            mValue = value;
            display(value);
            // A value that is not among the items, such as null or free text, gives -1. It is
            // still stored and shown and reaches the common callback, but not the select callback.
            int index = indexOf(value);
            if (mSelectBind != null && index >= 0) {
                mSelectBind.onBind(this, value, index);
            }
            if (mBind != null) {
                mBind.onBind(this, value);
            }
            return this;
        }

        protected int indexOf(String value) {
            for (int i = 0; i < mItems.length; i++) {
                // TextUtils.equals compares content, so a CharSequence item matches a String with
                // the same text. With duplicate items, the first index wins.
                if (TextUtils.equals(mItems[i], value)) return i;
            }
            return -1;
        }

        @Override
        public void onClick(View v) {
            if (mItems.length > 0) {
                // A pick goes through value() with the item's text, so both callbacks fire.
                $.dialog(getContext()).selectItem(title(), mItems, (dialog, which) -> value(String.valueOf(mItems[which])));
            }
        }
    }

    /** Any number of the items, ticked in a list; shown joined by "、". */
    public class MultiChoiceBinder extends Binder<MultiChoiceBinder, String> {

        protected final CharSequence[] mItems;
        /**
         * One flag per item, kept between openings so the dialog reopens with the last confirmed
         * ticks. value() set in code changes only the text, not these flags.
         */
        protected final boolean[] mChecked;
        protected MultiChoiceBind mMultiBind;

        public MultiChoiceBinder(int id, CharSequence... items) {
            super(id);
            mItems = items == null ? new CharSequence[0] : items;
            mChecked = new boolean[mItems.length];
        }

        public MultiChoiceBinder bind(MultiChoiceBind bind) {
            mMultiBind = bind;
            return this;
        }

        @Override
        public void onClick(View v) {
            if (mItems.length == 0) {
                return;
            }
            // The dialog ticks a copy, so Cancel leaves mChecked unchanged. Only the positive
            // button copies the ticks back.
            boolean[] checked = mChecked.clone();
            new AlertDialog.Builder(getContext()).setTitle(title())
                    .setMultiChoiceItems(mItems, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> {
                        System.arraycopy(checked, 0, mChecked, 0, checked.length);
                        StringBuilder text = new StringBuilder();
                        int count = 0;
                        // Example: with items A, B, C and A and C ticked, the text is "A、C" and
                        // count is 2.
                        for (int i = 0; i < mItems.length; i++) {
                            if (mChecked[i]) {
                                text.append(count++ > 0 ? "、" : "").append(mItems[i]);
                            }
                        }
                        // Bypasses value(), so a callback bound with bind(CommonBind) is not
                        // called. The multi-choice callback gets a copy of the flags, so changing
                        // it does not touch mChecked.
                        mValue = text.toString();
                        display(mValue);
                        if (mMultiBind != null) mMultiBind.onBind(this, mValue, count, mChecked.clone());
                    }).show();
        }
    }

    /**
     * A date, shown in format() (yyyy-MM-dd by default). verifyBefore/verifyAfter keep it on the
     * right side of another date bar; a refused pick keeps the dialog open.
     */
    public abstract class AbstractDateBinder<B extends AbstractDateBinder<B>> extends Binder<B, Date> {

        /**
         * A SimpleDateFormat pattern. A new formatter with Locale.CHINA is built on each display.
         */
        protected String mFormat;
        /**
         * The other bars' current values are read at check time, so an empty bar sets no bound.
         */
        protected AbstractDateBinder<?> mBefore, mAfter;
        protected boolean mBeforeToday;

        protected AbstractDateBinder(int id, String format) {
            super(id);
            mFormat = format;
        }

        public B format(String format) {
            mFormat = format;
            // Redisplays the current value at once, so the text follows the new pattern.
            display(mValue);
            return self();
        }

        /** This date may not be later than the other bar's. */
        public B verifyBefore(AbstractDateBinder<?> other) {
            mBefore = other;
            return self();
        }

        /** This date may not be earlier than the other bar's. */
        public B verifyAfter(AbstractDateBinder<?> other) {
            mAfter = other;
            return self();
        }

        public B verifyBeforeToday() {
            mBeforeToday = true;
            return self();
        }

        @Override
        protected void display(Date value) {
            if (mView instanceof TextView) {
                ((TextView) mView).setText(value == null ? "" : new SimpleDateFormat(mFormat, Locale.CHINA).format(value));
            }
        }

        protected Date initial() {
            // The picker opens at the current value, or at the current moment when none is set.
            return mValue != null ? mValue : new Date();
        }

        /** True when the date may be taken, else says why. */
        protected boolean verify(Date date) {
            // Compared with the current moment. A pick of today has time 00:00, which is not after
            // now, so today passes.
            if (mBeforeToday && date.after(new Date())) {
                toast(title() + "不能晚于今天");
                return false;
            }
            // Equal dates pass both of these checks.
            if (mBefore != null && mBefore.mValue != null && date.after(mBefore.mValue)) {
                toast(title() + "不能晚于" + mBefore.title());
                return false;
            }
            if (mAfter != null && mAfter.mValue != null && date.before(mAfter.mValue)) {
                toast(title() + "不能早于" + mAfter.title());
                return false;
            }
            return true;
        }

        protected Date date(int year, int month, int day, int hour, int minute) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes every field, seconds and milliseconds included, so two picks of the
            // same day compare equal. month is zero-based, as DatePicker delivers it, so 0 is
            // January.
            calendar.clear();
            calendar.set(year, month, day, hour, minute);
            return calendar.getTime();
        }

        @Override
        public void onClick(View v) {
            $.dialog(getContext()).selectDate(title(), initial(), new DialogBuilder.OnDateSetVerifyListener() {
                @Override
                public boolean onPreDateSet(DatePicker view, int year, int month, int day) {
                    // Each pick is checked at midnight of the chosen day; false refuses it.
                    return verify(date(year, month, day, 0, 0));
                }

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    onValuePicked(date(year, month, day, 0, 0));
                }
            });
        }
    }

    public class DateBinder extends AbstractDateBinder<DateBinder> {
        public DateBinder(int id) {
            super(id, "yyyy-MM-dd");
        }
    }

    /** A month: picked as a date, kept as its first day. */
    public class MonthBinder extends DateBinder {
        public MonthBinder(int id) {
            super(id);
            // Set after super(), so it replaces the day pattern.
            mFormat = "yyyy-MM";
        }

        @Override
        protected Date date(int year, int month, int day, int hour, int minute) {
            // Day, hour and minute are dropped, so both verify() and the value see the first of
            // the month at 00:00. verifyBeforeToday therefore accepts the current month.
            return super.date(year, month, 1, 0, 0);
        }
    }

    public class DateTimeBinder extends AbstractDateBinder<DateTimeBinder> {

        /**
         * The date half of a pick, held between the two picker steps. It stays until the next date
         * step replaces it.
         */
        private Date mPicked;

        public DateTimeBinder(int id) {
            super(id, "yyyy-MM-dd HH:mm");
        }

        @Override
        public void onClick(View v) {
            $.dialog(getContext()).selectDateTime(title(), initial(), new DialogBuilder.OnDateTimeSetVerifyListener() {
                @Override
                public boolean onPreDateSet(DatePicker view, int year, int month, int day) {
                    mPicked = date(year, month, day, 0, 0);
                    // The date step always passes. Checks wait for the time step, when the full
                    // date and time are known.
                    return true;
                }

                @Override
                public boolean onPreTimeSet(TimePicker view, int hour, int minute) {
                    Calendar calendar = Calendar.getInstance();
                    // Falls back to the initial value if no date step has been seen yet.
                    calendar.setTime(mPicked != null ? mPicked : initial());
                    // Only the year, month and day of the held date are reused, combined with the
                    // chosen hour and minute.
                    return verify(date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute));
                }

                @Override
                public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                    // The final value is built from the listener's arguments, not from mPicked.
                    onValuePicked(date(year, month, day, hour, minute));
                }
            });
        }
    }

    /** A check box (or radio) whose row toggles it. */
    public class CheckBinder extends Binder<CheckBinder, Boolean> {

        public CheckBinder(int id) {
            super(id);
            if (mView instanceof CompoundButton) {
                // Seeds mValue from the box's current state without display or callback. The box
                // also gets this listener, so in smart mode both the row and the box toggle it.
                mValue = ((CompoundButton) mView).isChecked();
                mView.setOnClickListener(this);
            }
        }

        @Override
        protected void display(Boolean value) {
            // null shows as unchecked.
            if (mView instanceof CompoundButton) {
                ((CompoundButton) mView).setChecked(value != null && value);
            }
        }

        @Override
        public void onClick(View v) {
            // A button clicked itself has toggled already.
            boolean checked = v == mView && mView instanceof CompoundButton
                    ? ((CompoundButton) mView).isChecked() : !(mValue != null && mValue);
            // Example: with value true, a row click gives false, while a click on the box gives
            // whatever the box now shows.
            onValuePicked(checked);
        }
    }

    /**
     * A picture from the camera or the gallery, cut to a centred square of cut() pixels and saved
     * as a file, whose path is the value. The pager must hand its results to onActivityResult.
     */
    public class ImageBinder extends Binder<ImageBinder, String> {

        /**
         * Request codes matched in onActivityResult, so the pager must forward results carrying
         * them.
         */
        public static final int REQUEST_CAMERA = 0x3A01;
        public static final int REQUEST_GALLERY = 0x3A02;

        /**
         * Zero or less keeps the picture's own size.
         */
        protected int mCut;
        /**
         * The file the camera writes to. It is null when no file provider could be used, which
         * sends onActivityResult to the preview extra.
         */
        protected File mCameraFile;

        public ImageBinder(int id) {
            super(id);
        }

        public ImageBinder cut(int size) {
            mCut = size;
            return this;
        }

        @Override
        protected void display(String path) {
            // A null path leaves the image as it is rather than clearing it.
            if (mView instanceof ImageView && path != null) {
                $.query(mView).image(path);
            }
        }

        @Override
        public void onClick(View v) {
            CharSequence[] items = {"拍照", "从相册选择"};
            $.dialog(getContext()).selectItem(title(), items, (dialog, which) -> {
                // Index 0 takes a photo, and any other index opens a chooser for image content.
                if (which == 0) {
                    takePhoto();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    startForResult(Intent.createChooser(intent, items[1]), REQUEST_GALLERY);
                }
            });
        }

        protected void takePhoto() {
            Context context = getContext();
            // Uses the external cache when present and the internal cache otherwise. The time
            // stamp keeps shots apart.
            mCameraFile = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                    "camera_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The authority is the package name plus ".provider". getUriForFile throws when no
                // matching provider is declared, which the catch below handles.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", mCameraFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (RuntimeException e) {
                // No file provider: the camera's small preview picture is used instead.
                mCameraFile = null;
            }
            startForResult(intent, REQUEST_CAMERA);
        }

        protected void startForResult(Intent intent, int request) {
            try {
                // Starting from the Fragment routes the result to that fragment; otherwise the
                // viewer or its context is used as an Activity. With none of these, nothing starts
                // and no toast is shown.
                if (mViewer instanceof Fragment) {
                    ((Fragment) mViewer).startActivityForResult(intent, request);
                } else if (mViewer instanceof Activity) {
                    ((Activity) mViewer).startActivityForResult(intent, request);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).startActivityForResult(intent, request);
                }
            } catch (RuntimeException e) {
                // An intent that no app handles throws ActivityNotFoundException, a
                // RuntimeException, which is reported here.
                toast("没有可用的应用");
            }
        }

        /**
         * The parameters are data, requestCode, resultCode, an order unlike
         * Activity.onActivityResult.
         */
        public void onActivityResult(Intent data, int requestCode, int resultCode) {
            // Cancelled results and other request codes are ignored, so every result can be passed
            // here.
            if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
                return;
            }
            try {
                Bitmap bitmap = null;
                // The gallery path reads the chosen content URI. The camera path prefers the full
                // picture in mCameraFile and falls back to the small bitmap in the "data" extra.
                if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                    try (InputStream input = getContext().getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(input);
                    }
                } else if (requestCode == REQUEST_CAMERA && mCameraFile != null && mCameraFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(mCameraFile.getPath());
                } else if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
                if (bitmap == null) {
                    toast("无法读取图片");
                    return;
                }
                // Example: a 4000x3000 picture with cut(300) is cropped to its centred 3000x3000
                // square, scaled to 300x300 and saved, and the file path becomes the value.
                onValuePicked(save(mCut > 0 ? square(bitmap, mCut) : bitmap));
            } catch (Exception e) {
                // Any failure while reading, cutting or saving is toasted and leaves the value
                // unchanged.
                toast("图片处理失败：" + e.getMessage());
            }
        }

        protected Bitmap square(Bitmap source, int size) {
            int edge = Math.min(source.getWidth(), source.getHeight());
            // The offsets centre the crop: width 4000 and height 3000 give edge 3000, an x offset
            // of 500 and a y offset of 0.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - edge) / 2, (source.getHeight() - edge) / 2, edge, edge);
            return Bitmap.createScaledBitmap(square, size, size, true);
        }

        protected String save(Bitmap bitmap) throws Exception {
            // Written to the internal cache under a time-stamped name, so each pick makes a new
            // file.
            File file = new File(getContext().getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream output = new FileOutputStream(file)) {
                // Compressed as JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            }
            return file.getPath();
        }
    }

    /** Opens a fragment page when its row is clicked. */
    public class FragmentBinder extends Binder<FragmentBinder, Object> {

        protected final Class<? extends Fragment> mFragment;

        public FragmentBinder(int id, Class<? extends Fragment> fragment) {
            super(id);
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // A Pager opens the fragment itself; any other viewer falls back to
            // ApFragmentActivity.start with no caller.
            if (mViewer instanceof Pager) {
                ((Pager) mViewer).startFragment(mFragment);
            } else {
                ApFragmentActivity.start(null, mFragment);
            }
        }
    }

    /** Matisse's image engine on UniversalImageLoader. */
    public static class ImageLoaderEngine implements ImageEngine {
        @Override
        public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            // Draws nothing until ImageLoader has been initialised.
            if (ImageLoader.getInstance().isInited()) {
                // The requested size goes in as an ImageSize, so the image is decoded at that
                // size.
                ImageLoader.getInstance().displayImage(uri.toString(), new ImageViewAware(imageView), null,
                        new ImageSize(resizeX, resizeY), null, null);
            }
        }
    }
}
