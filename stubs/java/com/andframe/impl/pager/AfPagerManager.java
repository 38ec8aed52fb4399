/* Stand-in for the AndFrame framework AfPagerManager: tracks the live activities and starts pagers. */
package com.andframe.impl.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.PagerManager;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;

import java.util.ArrayList;
import java.util.List;

public class AfPagerManager implements PagerManager {

    protected final List<Activity> mActivities = new ArrayList<>();
    protected Activity mCurrent;

    public AfPagerManager() {
    }

    @Override
    public void onActivityCreated(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        mActivities.remove(activity);
        if (mCurrent == activity) {
            mCurrent = null;
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        mCurrent = activity;
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    protected List<Activity> live() {
        List<Activity> list = new ArrayList<>();
        for (Activity activity : mActivities) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                list.add(activity);
            }
        }
        return list;
    }

    @Override
    public Activity currentActivity() {
        if (mCurrent != null && !mCurrent.isFinishing() && !mCurrent.isDestroyed()) {
            return mCurrent;
        }
        List<Activity> list = live();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Override
    public Pager currentPager() {
        Activity activity = currentActivity();
        if (activity instanceof AfFragmentActivity) {
            Fragment fragment = ((AfFragmentActivity) activity).getFragment();
            if (fragment instanceof Pager) {
                return (Pager) fragment;
            }
        }
        return activity instanceof Pager ? (Pager) activity : null;
    }

    @Override
    public <A extends Activity> A getActivity(Class<A> clazz) {
        for (Activity activity : live()) {
            if (clazz.isInstance(activity)) {
                return clazz.cast(activity);
            }
        }
        return null;
    }

    protected boolean isPager(Activity activity, Class<?> clazz) {
        if (clazz.isInstance(activity)) {
            return true;
        }
        if (activity instanceof AfFragmentActivity) {
            Class<?> hosted = ((AfFragmentActivity) activity).getFragmentClazz();
            return hosted != null && clazz.isAssignableFrom(hosted);
        }
        return false;
    }

    @Override
    public boolean hasPager(Class<?> clazz) {
        for (Activity activity : live()) {
            if (isPager(activity, clazz)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void finishBatchUntil(Class<?> clazz) {
        List<Activity> list = live();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (isPager(activity, clazz)) {
                return;
            }
            activity.finish();
        }
    }

    @Override
    public void startForeground(Class<? extends Activity> clazz) {
        Context context = AfApp.get();
        List<Activity> list = live();
        Intent intent;
        if (list.isEmpty()) {
            intent = new Intent(context, clazz);
        } else {
            intent = new Intent(context, list.get(list.size() - 1).getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startFragment(Class<? extends Fragment> clazz, Object... keyValues) {
        Activity activity = currentActivity();
        Context context = activity != null ? activity : AfApp.get();
        AfIntent intent = new AfIntent(context, AfFragmentActivity.getHostClass(context));
        intent.putKeyVaules(AfFragmentActivity.EXTRA_FRAGMENT, clazz.getName());
        intent.putKeyVaules(keyValues);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
