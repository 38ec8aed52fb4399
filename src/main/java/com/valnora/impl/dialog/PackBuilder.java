/*
 * Turns what a fluent DialogBuilder collected in a DialogEntity into an Android Dialog. build
 * first drops a dialog whose key was dismissed, then takes the input path when an input listener
 * is set and the alert path otherwise. buildAlert copies each non-null field onto a new
 * DialogBuilderImpl and lets it create the dialog.
 */
package com.valnora.impl.dialog;

import android.app.Dialog;
import android.content.Context;

import com.andframe.api.dialog.DialogBuilder;
import com.andframe.feature.AfDialogBuilder;
import com.andframe.impl.dialog.DialogBuilderImpl;
import com.andframe.impl.dialog.DialogEntity;

/**
 * Builds the Android dialog for what a fluent DialogBuilder collected. Subclasses replace one
 * kind (buildInputText) and keep the others.
 */
public class PackBuilder {

    protected final Context context;
    protected final DialogEntity entity;

    public PackBuilder(Context context, DialogEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    /** Null when the dialog's key was dismissed for good. */
    public Dialog build() {
        // A null key skips the dismissed check, so a keyless dialog is built every time.
        if (entity.key != null && AfDialogBuilder.isKeyDismissed(context, entity.key)) {
            return null;
        }
        // An input listener decides the kind, even when items or buttons are also set.
        if (entity.inputListener != null) {
            return buildInputText();
        }
        return buildAlert();
    }

    public Dialog buildInputText() {
        return AfDialogBuilder.buildInput(context, entity);
    }

    public Dialog buildAlert() {
        DialogBuilder builder = new DialogBuilderImpl(context).cancelable(entity.cancelable);
        if (entity.title != null) builder.title(entity.title);
        if (entity.message != null) builder.message(entity.message);
        if (entity.items != null) builder.items(entity.items, entity.itemsListener);
        if (entity.view != null) builder.view(entity.view);
        if (entity.key != null) builder.key(entity.key);
        // Buttons and listeners are paired by index, so listeners needs at least as many entries
        // as buttons.
        for (int i = 0; i < entity.buttons.length; i++) {
            builder.button(entity.buttons[i], entity.listeners[i]);
        }
        return builder.create();
    }
}
