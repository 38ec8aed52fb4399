// Stands in for the AndFrame framework (com.andframe): what the fluent dialog builder collected.
package com.andframe.impl.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.andframe.api.DialogBuilder.InputTextListener;

public class DialogEntity {
    public CharSequence title;
    public CharSequence message;
    /** In call order: the first is the negative button, the second the positive one. */
    public CharSequence[] buttons = new CharSequence[0];
    public DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[0];
    public String key;
    public boolean cancelable = true;
    public View view;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public CharSequence inputText;
    public CharSequence inputHint;
    public int inputType;
    public InputTextListener inputListener;
}
