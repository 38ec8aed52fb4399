// Stands in for the AndFrame framework (com.andframe): ViewPager adapter over fragment classes.
package com.andframe.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * getItem returns the live (cached) instance of each page. Pages hear that they became visible
 * through setUserVisibleHint, which FragmentPagerAdapter calls on the primary page.
 */
public class AfPagerFragmentAdapter extends FragmentPagerAdapter {

    public static class EmptyFragment extends Fragment {
    }

    protected final Class<? extends Fragment>[] mClasses;
    protected final Fragment[] mFragments;

    public AfPagerFragmentAdapter(FragmentManager fm, Class<? extends Fragment>[] classes) {
        super(fm);
        mClasses = classes;
        mFragments = new Fragment[classes.length];
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            try {
                mFragments[position] = mClasses[position].newInstance();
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
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mClasses.length;
    }
}
