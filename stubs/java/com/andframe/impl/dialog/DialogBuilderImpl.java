// Stands in for the AndFrame framework (com.andframe): the fluent dialog builder over AlertDialog.
package com.andframe.impl.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.andframe.api.DialogBuilder.InputTextListener;
import com.andframe.api.dialog.DialogBuilder;
import com.andframe.feature.AfDialogBuilder;

import java.util.Arrays;

/**
 * A fluent builder that records settings in a DialogEntity and builds them in create: an input
 * dialog goes to AfDialogBuilder.buildInput, and anything else becomes an AlertDialog. Buttons map
 * by position. A single button is positive; with several, the first is negative, the second
 * positive and any later ones neutral. A dialog with neither buttons nor items gets one default
 * positive button. With a key set, a checkbox takes the place of any custom view, and every click
 * listener passes through AfDialogBuilder.remember.
 */
public class DialogBuilderImpl implements DialogBuilder {

    protected final Context context;
    protected final DialogEntity entity = new DialogEntity();

    public DialogBuilderImpl(Context context) {
        this.context = context;
    }

    @Override
    public DialogBuilder title(CharSequence title) {
        entity.title = title;
        return this;
    }

    @Override
    public DialogBuilder message(CharSequence message) {
        entity.message = message;
        return this;
    }

    @Override
    public DialogBuilder button(CharSequence text, DialogInterface.OnClickListener listener) {
        int n = entity.buttons.length;
        entity.buttons = Arrays.copyOf(entity.buttons, n + 1);
        entity.listeners = Arrays.copyOf(entity.listeners, n + 1);
        entity.buttons[n] = text;
        entity.listeners[n] = listener;
        return this;
    }

    @Override
    public DialogBuilder key(String key) {
        entity.key = key;
        return this;
    }

    @Override
    public DialogBuilder cancelable(boolean cancelable) {
        entity.cancelable = cancelable;
        return this;
    }

    @Override
    public DialogBuilder view(View view) {
        entity.view = view;
        return this;
    }

    @Override
    public DialogBuilder items(CharSequence[] items, DialogInterface.OnClickListener listener) {
        entity.items = items;
        entity.itemsListener = listener;
        return this;
    }

    @Override
    public DialogBuilder inputTextHint(CharSequence hint) {
        entity.inputHint = hint;
        return this;
    }

    @Override
    public DialogBuilder inputTextType(int inputType) {
        entity.inputType = inputType;
        return this;
    }

    @Override
    public DialogBuilder inputTextValue(CharSequence value) {
        entity.inputText = value;
        return this;
    }

    @Override
    public DialogBuilder inputText(InputTextListener listener) {
        entity.inputListener = listener;
        return this;
    }

    @Override
    public DialogBuilder inputText(int inputType, CharSequence value, InputTextListener listener) {
        entity.inputType = inputType;
        entity.inputText = value;
        entity.inputListener = listener;
        return this;
    }

    /** Builds the dialog; null when a key was dismissed for good. */
    @Override
    public Dialog create() {
        if (entity.key != null && AfDialogBuilder.isKeyDismissed(context, entity.key)) {
            return null;
        }
        if (entity.inputListener != null) {
            return AfDialogBuilder.buildInput(context, entity);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (entity.title != null) builder.setTitle(entity.title);
        if (entity.message != null) builder.setMessage(AfDialogBuilder.html(entity.message));
        if (entity.items != null) builder.setItems(entity.items, entity.itemsListener);
        builder.setCancelable(entity.cancelable);
        android.widget.CheckBox check = null;
        if (entity.key != null) {
            check = AfDialogBuilder.keyCheck(context);
            builder.setView(check);
        } else if (entity.view != null) {
            builder.setView(entity.view);
        }
        int n = entity.buttons.length;
        for (int i = 0; i < n; i++) {
            int which = n == 1 || i == 1 ? DialogInterface.BUTTON_POSITIVE : i == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
            DialogInterface.OnClickListener l = AfDialogBuilder.remember(context, entity.key, check, which, entity.listeners[i]);
            if (which == DialogInterface.BUTTON_POSITIVE) builder.setPositiveButton(entity.buttons[i], l);
            else if (which == DialogInterface.BUTTON_NEGATIVE) builder.setNegativeButton(entity.buttons[i], l);
            else builder.setNeutralButton(entity.buttons[i], l);
        }
        if (n == 0 && entity.items == null) {
            builder.setPositiveButton("我知道了", AfDialogBuilder.remember(context, entity.key, check, DialogInterface.BUTTON_POSITIVE, null));
        }
        return builder.create();
    }

    @Override
    public Dialog show() {
        Dialog dialog = create();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
