// Stands in for the AndFrame framework (com.andframe): ViewPager adapter over fragment classes.
package com.andframe.adapter.pager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentHostCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * getItem returns the live (cached) instance of each page. A new page gets the host's arguments
 * (the parent fragment's, or the activity's extras), so tabs read the same EXTRA_* as their page.
 * Pages hear that they became visible through setUserVisibleHint, which FragmentPagerAdapter calls
 * on the primary page. Every page is created with the adapter (added without a place, detached), so
 * each tab hears the host's events from the start; the pager gives it its place when it first shows it.
 */
public class AfPagerFragmentAdapter extends FragmentPagerAdapter {

    public static class EmptyFragment extends Fragment {
    }

    protected final FragmentManager mManager;
    protected final Class<? extends Fragment>[] mClasses;
    protected final Fragment[] mFragments;

    public AfPagerFragmentAdapter(FragmentManager fm, Class<? extends Fragment>[] classes) {
        super(fm);
        mManager = fm;
        mClasses = classes;
        mFragments = new Fragment[classes.length];
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < classes.length; i++) {
            transaction.add(getItem(i), null).detach(getItem(i));
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** The arguments of the fragment or activity that owns the manager; null if unknown. */
    protected Bundle hostArguments() {
        try {
            Field parent = mManager.getClass().getDeclaredField("mParent");
            parent.setAccessible(true);
            Object fragment = parent.get(mManager);
            if (fragment instanceof Fragment) return ((Fragment) fragment).getArguments();
            Field host = mManager.getClass().getDeclaredField("mHost");
            host.setAccessible(true);
            Object callback = host.get(mManager);
            Object activity = callback instanceof FragmentHostCallback ? ((FragmentHostCallback<?>) callback).onGetHost() : null;
            return activity instanceof Activity ? ((Activity) activity).getIntent().getExtras() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            try {
                Fragment fragment = mClasses[position].newInstance();
                Bundle arguments = hostArguments();
                if (arguments != null) fragment.setArguments(new Bundle(arguments));
                mFragments[position] = fragment;
            } catch (Exception e) {
                mFragments[position] = new EmptyFragment();
            }
        }
        return mFragments[position];
    }

    /** Pages are tagged with the pager's id: a pager laid out without one gets a generated id. */
    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == android.view.View.NO_ID) {
            container.setId(android.view.View.generateViewId());
        }
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // a page still without its place leaves, so that the pager adds it in the pager
        if (getItem(position).isDetached() && getItem(position).getId() == 0) {
            mManager.beginTransaction().remove(getItem(position)).commitNowAllowingStateLoss();
        }
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mClasses.length;
    }
}
