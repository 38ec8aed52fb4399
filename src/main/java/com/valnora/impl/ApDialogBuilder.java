package com.valnora.impl;

import android.app.Dialog;
import android.content.Context;

import com.andframe.api.dialog.DialogBuilder;
import com.andframe.feature.AfDialogBuilder;
import com.andframe.impl.dialog.DialogBuilderImpl;
import com.valnora.impl.dialog.PackBuilder;

/**
 * The dialog builder of the com.valnora layer: the fluent dialogs are built by PackBuilder.
 */
public class ApDialogBuilder extends AfDialogBuilder {

    public ApDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public DialogBuilder builder() {
        return new DialogBuilderImpl(mContext) {
            @Override
            public Dialog create() {
                return new PackBuilder(mContext, entity).build();
            }
        };
    }
}
