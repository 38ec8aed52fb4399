package com.valnora.fragment.common;

import android.view.View;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.R;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApItemsCommonHelper;

/**
 * A list fragment with a title bar (title from BindTitle, back button, right action text); its layout
 * is valnora_items_common unless the subclass binds its own.
 */
@BindLayout(R.layout.valnora_items_common)
public abstract class ApItemsCommonFragment<T> extends ApItemsFragment<T> {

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
