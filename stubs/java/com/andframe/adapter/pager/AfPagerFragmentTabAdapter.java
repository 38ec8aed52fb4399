// Stands in for the AndFrame framework (com.andframe): fragment pager adapter from tab items.
package com.andframe.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class AfPagerFragmentTabAdapter extends AfPagerFragmentAdapter {

    public interface TabItem {
        Class<? extends Fragment> fragment();
    }

    public AfPagerFragmentTabAdapter(FragmentManager fm, TabItem[] tabs) {
        super(fm, classes(tabs));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Fragment>[] classes(TabItem[] tabs) {
        Class<? extends Fragment>[] classes = new Class[tabs.length];
        for (int i = 0; i < tabs.length; i++) classes[i] = tabs[i].fragment();
        return classes;
    }
}
