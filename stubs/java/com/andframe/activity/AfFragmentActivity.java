/* Stand-in for the AndFrame framework AfFragmentActivity: hosts the fragment named by the EXTRA_FRAGMENT extra. */
package com.andframe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfIntent;
import com.andframe.fragment.AfFragment;

import java.lang.reflect.Modifier;

public class AfFragmentActivity extends AfActivity {

    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";
    private static final String TAG_FRAGMENT = "AfFragmentActivity.fragment";
    private static Class<? extends Activity> sHostClass;

    protected Fragment mFragment;

    /** The activity that hosts fragments: the closest concrete AfFragmentActivity subclass in the manifest. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getHostClass(Context context) {
        if (sHostClass == null) {
            Class<? extends Activity> host = null;
            int best = Integer.MAX_VALUE;
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                    try {
                        Class<?> type = Class.forName(info.name);
                        if (AfFragmentActivity.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                            int depth = 0;
                            for (Class<?> c = type; c != AfFragmentActivity.class; c = c.getSuperclass()) {
                                depth++;
                            }
                            if (depth < best) {
                                best = depth;
                                host = (Class<? extends Activity>) type;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
            sHostClass = host != null ? host : AfFragmentActivity.class;
        }
        return sHostClass;
    }

    public static AfIntent newIntent(Context context, Class<? extends Fragment> fragment, Object... keyValues) {
        return new AfIntent(context, getHostClass(context))
                .putKeyVaules(EXTRA_FRAGMENT, fragment.getName()).putKeyVaules(keyValues);
    }

    @Override
    protected View onCreateRootView(@Nullable Bundle savedInstanceState) {
        View root = super.onCreateRootView(savedInstanceState);
        if (root == null) {
            FrameLayout frame = new FrameLayout(this);
            frame.setId(View.generateViewId());
            setContentView(frame);
            root = frame;
        }
        mFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (mFragment == null) {
            Class<? extends Fragment> type = getFragmentClazz();
            if (type != null) {
                try {
                    mFragment = type.newInstance();
                    Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
                    args.remove(EXTRA_FRAGMENT);
                    mFragment.setArguments(args);
                    int container = root.getId() != View.NO_ID ? root.getId() : View.generateViewId();
                    root.setId(container);
                    getSupportFragmentManager().beginTransaction().add(container, mFragment, TAG_FRAGMENT).commit();
                } catch (Throwable e) {
                    AfExceptionHandler.handle(e, "AfFragmentActivity.onCreate(" + type.getName() + ")");
                    makeToastShort("页面启动失败", e);
                    finish();
                }
            }
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Fragment> getFragmentClazz() {
        String name = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (name == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(name);
            return Fragment.class.isAssignableFrom(type) ? (Class<? extends Fragment>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        if (mFragment instanceof AfFragment && ((AfFragment) mFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
