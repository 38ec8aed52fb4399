package com.valnora.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;
import com.andframe.feature.AfIntent;
import com.valnora.impl.ApStatusHelper;

/**
 * Hosts one fragment of the com.valnora layer, named by the extra EXTRA_FRAGMENT; the other extras
 * become its arguments. The hosted fragment's StatusBarTranslucent applies to this activity.
 */
public class ApFragmentActivity extends AfFragmentActivity {

    protected ApStatusHelper mApHelper = new ApStatusHelper(this);

    /**
     * Opens the fragment in a new ApFragmentActivity. keyValues are pairs of extra name and value.
     * A null pager starts it from the application, in a new task.
     */
    public static void start(Pager pager, Class<? extends Fragment> fragment, Object... keyValues) {
        AfIntent intent = newIntent(context(pager), fragment, keyValues);
        if (pager instanceof Fragment) {
            ((Fragment) pager).startActivity(intent);
        } else {
            if (!(pager instanceof Activity)) {
                intent.newTask();
            }
            context(pager).startActivity(intent);
        }
    }

    /** The result comes back to the pager's onActivityResult with this request code. */
    public static void startResult(Pager pager, Class<? extends Fragment> fragment, int request, Object... keyValues) {
        AfIntent intent = newIntent(context(pager), fragment, keyValues);
        if (pager instanceof Fragment) {
            ((Fragment) pager).startActivityForResult(intent, request);
        } else if (pager instanceof Activity) {
            ((Activity) pager).startActivityForResult(intent, request);
        } else {
            start(pager, fragment, keyValues);
        }
    }

    public static AfIntent newIntent(Context context, Class<? extends Fragment> fragment, Object... keyValues) {
        return new AfIntent(context, ApFragmentActivity.class)
                .putKeyVaules("EXTRA_FRAGMENT", fragment.getName()).putKeyVaules(keyValues);
    }

    private static Context context(Pager pager) {
        if (pager instanceof Activity) {
            return (Activity) pager;
        }
        Context context = pager == null ? null : pager.getContext();
        return context != null ? context : AfApp.get();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        mApHelper.onCreate();
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        mApHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated() {
        mApHelper.onViewCreated();
        super.onViewCreated();
    }

    @Override
    public boolean startPager(Class cls, Object... data) {
        if (Fragment.class.isAssignableFrom(cls)) {
            start(this, cls, data);
            return true;
        }
        return super.startPager(cls, data);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... data) {
        start(this, cls, data);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cls, int request, Object... data) {
        startResult(this, cls, request, data);
    }
}
