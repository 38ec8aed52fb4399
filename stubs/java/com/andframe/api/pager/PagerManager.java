/* Stand-in for the AndFrame framework interface PagerManager, written from its callers. */
package com.andframe.api.pager;

import android.app.Activity;
import android.support.v4.app.Fragment;

public interface PagerManager {
    void onActivityCreated(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    Activity currentActivity();

    Pager currentPager();

    <A extends Activity> A getActivity(Class<A> clazz);

    boolean hasPager(Class<?> clazz);

    void finishAllActivity();

    void finishBatchUntil(Class<?> clazz);

    void startForeground(Class<? extends Activity> clazz);

    void startFragment(Class<? extends Fragment> clazz, Object... keyValues);
}
