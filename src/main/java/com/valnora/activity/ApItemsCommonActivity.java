package com.valnora.activity;

import android.view.View;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.R;
import com.valnora.impl.ApItemsCommonHelper;

/**
 * A list page with a title bar (title from BindTitle, back button, right action text); its layout
 * is valnora_items_common unless the subclass binds its own.
 */
@BindLayout(R.layout.valnora_items_common)
public abstract class ApItemsCommonActivity<T> extends ApItemsActivity<T> {

    protected ApItemsCommonHelper mCommonHelper = new ApItemsCommonHelper(this);

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mCommonHelper.onViewCreated();
    }

    public void setToolbarActionTxt(CharSequence text, View.OnClickListener listener) {
        mCommonHelper.setToolbarActionTxt(text, listener);
    }
}
