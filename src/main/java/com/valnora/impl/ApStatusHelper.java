/*
 * Pager lifecycle support that one pager's code calls into. onCreate registers the pager on the
 * default EventBus and onDestroy unregisters it. onViewCreated resolves a StatusBarTranslucent
 * setting, colours the status bar, then adds top padding to the chosen views once the layout
 * reaches under the bar. Each permission kind holds one pending Runnable. The doXxx method runs
 * and clears it, and the denial and never-ask callbacks drop it.
 */
package com.valnora.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.andframe.$;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.application.AfApp;
import com.valnora.R;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.valnora.application.ApApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import permissions.dispatcher.PermissionRequest;

/**
 * What every pager of the com.valnora layer shares, one helper per pager: event bus
 * registration, the status bar annotations, the default refresh layout and the actions waiting
 * for a runtime permission.
 */
public class ApStatusHelper {

    protected final Pager mPager;
    private Runnable mLocationAction;
    private Runnable mStorageAction;
    private Runnable mCameraAction;

    public ApStatusHelper(Pager pager) {
        mPager = pager;
    }

    public void onCreate() {
        // EventBus refuses to register an object that has no public @Subscribe method and fails on
        // a second registration, so both are checked first.
        if (hasSubscriber(mPager.getClass()) && !EventBus.getDefault().isRegistered(mPager)) {
            EventBus.getDefault().register(mPager);
        }
    }

    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(mPager)) {
            EventBus.getDefault().unregister(mPager);
        }
    }

    public void onDestroyView() {
    }

    /** Applies the status bar annotations of the pager, once its views exist. */
    public void onViewCreated() {
        Activity activity = mPager.getActivity();
        if (activity == null) {
            return;
        }
        Class<?> type = mPager.getClass();
        StatusBarTranslucent translucent = type.getAnnotation(StatusBarTranslucent.class);
        // Only activity pagers fall back, first to their hosted fragment class and then to the
        // ApApp default. Fragment pagers use their own annotation only.
        if (mPager instanceof Activity) {
            if (translucent == null && mPager instanceof AfFragmentActivity) {
                Class<?> fragment = ((AfFragmentActivity) mPager).getFragmentClazz();
                translucent = fragment == null ? null : fragment.getAnnotation(StatusBarTranslucent.class);
            }
            if (translucent == null && AfApp.get() instanceof ApApp) {
                translucent = ((ApApp) AfApp.get()).defaultStatusBarTranslucent();
            }
        }
        if (translucent != null) {
            applyTranslucent(activity, translucent);
        }
        // Padding is needed only when the layout draws under the status bar, whether that was set
        // just above or earlier on the same window.
        if (!isTranslucent(activity)) {
            return;
        }
        View root = mPager.getView();
        // An activity without a pager view uses the first child of the content frame as its root.
        if (root == null && mPager instanceof Activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            root = content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
        }
        StatusBarPadding padding = type.getAnnotation(StatusBarPadding.class);
        if (padding != null && root != null) {
            // A value of 0 pads the root itself. An id that findViewById cannot find gives null,
            // which addStatusBarPadding ignores.
            addStatusBarPadding(padding.value() == 0 ? root : root.findViewById(padding.value()));
        }
        StatusBarPaddingType paddingType = type.getAnnotation(StatusBarPaddingType.class);
        if (paddingType != null && root != null) {
            addStatusBarPadding(root, paddingType.value());
        }
    }

    public static void applyTranslucent(Activity activity, StatusBarTranslucent translucent) {
        // setStatusBarColor needs API 21, so older systems keep their default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent-status flag is cleared so the colour set below shows. LAYOUT_FULLSCREEN
        // lets content draw under the bar and is the flag that isTranslucent tests.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int color = ContextCompat.getColor(activity, translucent.color());
        // The alpha is clamped to 0..1 and applied to the colour's RGB. For example, 0.5 gives
        // round(127.5) = 128, and 2 is clamped to 1, giving 255.
        float alpha = Math.max(0f, Math.min(1f, translucent.value()));
        window.setStatusBarColor(Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color)));
    }

    /** True when the activity's layout reaches under the status bar. */
    public static boolean isTranslucent(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        return (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public static int getStatusBarHeight(Context context) {
        // Uses the system dimen when it exists. Otherwise it falls back to 24dp, which is 72px at
        // density 3.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    /** Each view gets the padding at most once, however many pagers ask for it. */
    public static void addStatusBarPadding(View view) {
        // The tag records the height added and blocks a second padding of the same view.
        if (view == null || view.getTag(R.id.valnora_status_bar_padding) != null) {
            return;
        }
        int height = getStatusBarHeight(view.getContext());
        view.setTag(R.id.valnora_status_bar_padding, height);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed height grows by the same amount so the content keeps its space, for example
        // 168px plus 72 gives 240. MATCH_PARENT and WRAP_CONTENT are negative and stay unchanged.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
    }

    public static void addStatusBarPadding(View root, Class<? extends View> type) {
        // A matching view is padded and its children are not searched, so a match nested inside
        // another match is not padded.
        if (type.isInstance(root)) {
            addStatusBarPadding(root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                addStatusBarPadding(group.getChildAt(i), type);
            }
        }
    }

    private static boolean hasSubscriber(Class<?> type) {
        // getDeclaredMethods covers only one class, so the loop climbs the superclasses. It stops
        // at the android. and com.andframe. classes.
        for (; type != null && !type.getName().startsWith("android.") && !type.getName().startsWith("com.andframe."); type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && Modifier.isPublic(method.getModifiers())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A null view lets the pager find its content view by itself. */
    public View findContentView() {
        return null;
    }

    public RefreshLayoutManager newRefreshManager(Context context) {
        // Each call builds a new manager that owns its own SmartRefreshLayout.
        return new ApRefreshLayoutManager(context);
    }

    /** Null keeps the application's status layout (AfApp.newStatusManager). */
    public StatusLayoutManager newStatusManager(Context context) {
        return null;
    }

    public void postEvent(Object event) {
        // Goes to the default bus, where pagers registered in onCreate receive it.
        EventBus.getDefault().post(event);
    }

    // permissions: each action waits here until the dispatcher calls doXxx() or a denial drops it

    public void doLocationWithPermissionCheck(Runnable runnable) {
        // One slot per kind, so a second request before the dispatcher answers replaces the first
        // action.
        mLocationAction = runnable;
    }

    public void doStorageWithPermissionCheck(Runnable runnable) {
        mStorageAction = runnable;
    }

    public void doCameraWithPermissionCheck(Runnable runnable) {
        mCameraAction = runnable;
    }

    public void doLocation() {
        // The slot is cleared before running the action, so it runs once. A new request made
        // inside the action is kept.
        Runnable action = mLocationAction;
        mLocationAction = null;
        if (action != null) action.run();
    }

    public void doStorage() {
        Runnable action = mStorageAction;
        mStorageAction = null;
        if (action != null) action.run();
    }

    public void doCamera() {
        Runnable action = mCameraAction;
        mCameraAction = null;
        if (action != null) action.run();
    }

    public void showRationaleForLocation(PermissionRequest request) {
        showRationale(request, "定位", "获取位置信息");
    }

    public void showRationaleForStorage(PermissionRequest request) {
        showRationale(request, "存储", "读写手机里的图片和文件");
    }

    public void showRationaleForCamera(PermissionRequest request) {
        showRationale(request, "相机", "拍照和扫描二维码");
    }

    public void showDeniedForLocation() {
        // A denial drops the waiting action, so a later doLocation call runs nothing.
        mLocationAction = null;
        showDenied("定位");
    }

    public void showDeniedForStorage() {
        mStorageAction = null;
        showDenied("存储");
    }

    public void showDeniedForCamera() {
        mCameraAction = null;
        showDenied("相机");
    }

    public void showNeverAskForLocation() {
        mLocationAction = null;
        showNeverAsk("定位");
    }

    public void showNeverAskForStorage() {
        mStorageAction = null;
        showNeverAsk("存储");
    }

    public void showNeverAskForCamera() {
        mCameraAction = null;
        showNeverAsk("相机");
    }

    protected void showRationale(PermissionRequest request, String name, String use) {
        // Nothing is shown when the pager has no context, is recycled or is a detached fragment.
        if (isGone()) {
            return;
        }
        // The two buttons either cancel the request or go on with it, so the dispatcher goes ahead
        // only on the second button.
        $.dialog(mPager.getContext()).showDialog("需要" + name + "权限", "授予" + name + "权限后才能" + use + "。",
                "取消", (dialog, which) -> request.cancel(),
                "授权", (dialog, which) -> request.proceed());
    }

    protected void showDenied(String name) {
        if (!isGone()) {
            mPager.makeToastShort("没有" + name + "权限，无法完成操作");
        }
    }

    /** The system asks no more, so only the app's settings page can grant the permission now. */
    protected void showNeverAsk(String name) {
        if (isGone()) {
            return;
        }
        Context context = mPager.getContext();
        // The second button opens the system details page of this app's package, where the
        // permission can be turned on.
        $.dialog(context).showDialog(name + "权限已被禁止", "请在系统设置的应用权限中开启" + name + "权限。",
                "取消", null, "去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                });
    }

    private boolean isGone() {
        // A fragment can still return a context after its activity is gone, so a fragment pager
        // also needs an attached activity.
        return mPager.getContext() == null || mPager.isRecycled()
                || (mPager instanceof Fragment && ((Fragment) mPager).getActivity() == null);
    }
}
