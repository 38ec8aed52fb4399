package com.valnora.impl;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andframe.api.pager.Pager;
import com.andframe.widget.treeview.AfTreeViewItemViewer;
import com.valnora.R;
import com.valnora.annotation.BindTitle;

/**
 * The title bar of the items-common pagers (layout valnora_items_common): the BindTitle title,
 * a back button that finishes the pager and an optional action text on the right.
 */
public class ApItemsCommonHelper {

    protected final Pager mPager;

    public ApItemsCommonHelper(Pager pager) {
        mPager = pager;
    }

    public void onViewCreated() {
        Toolbar toolbar = findToolbar(mPager.getView());
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> mPager.finish());
        }
        BindTitle title = mPager.getClass().getAnnotation(BindTitle.class);
        if (title != null) {
            TextView view = mPager.findViewById(R.id.toolbar_title);
            if (view != null) {
                view.setText(title.title());
            } else if (toolbar != null) {
                toolbar.setTitle(title.title());
            }
        }
    }

    /** Shows text at the right of the title bar; an empty text hides it. */
    public void setToolbarActionTxt(CharSequence text, View.OnClickListener listener) {
        TextView view = mPager.findViewById(R.id.toolbar_right_txt);
        if (view != null) {
            view.setText(text);
            view.setOnClickListener(listener);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    /**
     * A two-line tree item: acl_title over acl_title_vice.
     */
    public abstract static class ApCommonItemViewer<T> extends AfTreeViewItemViewer<T> {

        public ApCommonItemViewer() {
            super(R.layout.valnora_item_common);
        }
    }
}
