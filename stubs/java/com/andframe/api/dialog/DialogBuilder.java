// Stands in for the AndFrame framework (com.andframe): the fluent dialog builder, written from its callers.
package com.andframe.api.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.andframe.api.DialogBuilder.InputTextListener;

public interface DialogBuilder {
    DialogBuilder title(CharSequence title);
    DialogBuilder message(CharSequence message);
    /** The first button is the negative one, the second the positive one. */
    DialogBuilder button(CharSequence text, DialogInterface.OnClickListener listener);
    /** A "don't show again" key. */
    DialogBuilder key(String key);
    DialogBuilder cancelable(boolean cancelable);
    DialogBuilder view(View view);
    DialogBuilder items(CharSequence[] items, DialogInterface.OnClickListener listener);
    DialogBuilder inputTextHint(CharSequence hint);
    DialogBuilder inputTextType(int inputType);
    DialogBuilder inputTextValue(CharSequence value);
    DialogBuilder inputText(InputTextListener listener);
    DialogBuilder inputText(int inputType, CharSequence value, InputTextListener listener);
    Dialog create();
    Dialog show();
}
