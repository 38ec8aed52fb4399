/*
 * Loads one model of type T with the andframe load fragment, wired to the layer like ApFragment.
 * Lifecycle hooks call the ApStatusHelper first, and the content view and both layout managers
 * come from the helper unless it returns null. Fragment classes open in ApFragmentActivity, and
 * permission actions go through the helper and ApLoadFragmentPermissionsDispatcher. setModel only
 * stores the model in mModel; onViewCreated later applies it through the base class's setModel and
 * then starts a refresh. The load itself is empty here: onTaskLoading returns null and
 * onTaskLoaded does nothing until a subclass overrides them.
 */
package com.valnora.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.fragment.AfLoadFragment;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.api.ApPager;
import com.valnora.impl.ApStatusHelper;

import permissions.dispatcher.PermissionRequest;

/**
 * A fragment that loads one model, in the form of ApStatusFragment; a model given to setModel
 * before onViewCreated is shown at once, then refreshed by the load. Permission actions run through
 * ApLoadFragmentPermissionsDispatcher.
 */
public class ApLoadFragment<T> extends AfLoadFragment<T> implements ApPager {

    protected ApStatusHelper mApHelper;
    /**
     * Holds a model given to setModel until onViewCreated applies it; null means none is waiting.
     */
    protected T mModel;

    public ApLoadFragment() {
        mApHelper = new ApStatusHelper(this);
    }

    @Override
    protected void onCreated() {
        mApHelper.onCreate();
        super.onCreated();
    }

    @Override
    public void onDestroy() {
        mApHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mApHelper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated() {
        mApHelper.onViewCreated();
        // A preset model is shown at once (as if loaded), and the load then runs as a refresh.
        T model = mModel;
        // Cleared before use so the stored model is applied once; a later onViewCreated, after the
        // view is rebuilt, has no preset model unless setModel is called again.
        mModel = null;
        if (model != null) {
            // Goes to the base setModel directly, since this class's override would only store the
            // model again.
            super.setModel(model);
        }
        super.onViewCreated();
        if (model != null) {
            // Runs only when a model was preset. Example: setModel(a) and then onViewCreated shows
            // a first, and onRefresh then loads data to replace it.
            onRefresh();
        }
    }

    /** Set before onViewCreated: shown until the load returns. */
    @Override
    public void setModel(T model) {
        // Only stores the model; the base class's setModel is reached from onViewCreated.
        mModel = model;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View findContentView() {
        // The helper is asked first; when it returns null, the base class's own lookup is used.
        View layout = mApHelper.findContentView();
        if (layout != null) {
            return layout;
        }
        return super.findContentView();
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        // A manager from the helper replaces the base one; a null from the helper leaves the base
        // class's refresh layout.
        RefreshLayoutManager manager = mApHelper.newRefreshManager(context);
        if (manager != null) {
            return manager;
        }
        return super.newRefreshLayoutManager(context);
    }

    @Override
    public StatusLayoutManager newStatusLayoutManager(Context context) {
        // Same fallback as the refresh manager, for the status layout.
        StatusLayoutManager manager = mApHelper.newStatusManager(context);
        if (manager != null) {
            return manager;
        }
        return super.newStatusLayoutManager(context);
    }

    @Override
    public boolean startPager(Class cls, Object... data) {
        // Only support-library Fragment subclasses open in ApFragmentActivity and count as
        // handled; any other class goes to the base class.
        if (Fragment.class.isAssignableFrom(cls)) {
            ApFragmentActivity.start(this, cls, data);
            return true;
        }
        return super.startPager(cls, data);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... data) {
        ApFragmentActivity.start(this, cls, data);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cls, int request, Object... data) {
        ApFragmentActivity.startResult(this, cls, request, data);
    }

    @Override
    public void postEvent(Object event) {
        mApHelper.postEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class sees the result first; the dispatcher then runs the granted action or a
        // denial callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own codes (15 to 17) and ignores the rest.
        ApLoadFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doLocationWithPermissionCheck(final Runnable runnable) {
        // The helper gets the runnable before the check because the check may call doLocation at
        // once, when the permissions are already held.
        mApHelper.doLocationWithPermissionCheck(runnable);
        doLocationWithPermissionCheck();
    }

    /**
     * Runs the check alone, leaving the helper's runnable as it is; it ends in doLocation, a
     * rationale or a system request.
     */
    public void doLocationWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    public void doLocation() {
        mApHelper.doLocation();
    }

    public void showRationaleForLocation(PermissionRequest request) {
        mApHelper.showRationaleForLocation(request);
    }

    public void showDeniedForLocation() {
        mApHelper.showDeniedForLocation();
    }

    public void showNeverAskForLocation() {
        mApHelper.showNeverAskForLocation();
    }

    @Override
    public void doStorageWithPermissionCheck(final Runnable runnable) {
        // Same order as for location: helper first, then the check, which may call doStorage at
        // once.
        mApHelper.doStorageWithPermissionCheck(runnable);
        doStorageWithPermissionCheck();
    }

    public void doStorageWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doStorageWithPermissionCheck(this);
    }

    public void doStorage() {
        mApHelper.doStorage();
    }

    public void showRationaleForStorage(PermissionRequest request) {
        mApHelper.showRationaleForStorage(request);
    }

    public void showDeniedForStorage() {
        mApHelper.showDeniedForStorage();
    }

    public void showNeverAskForStorage() {
        mApHelper.showNeverAskForStorage();
    }

    @Override
    public void doCameraWithPermissionCheck(final Runnable runnable) {
        // Same order as for location: helper first, then the check, which may call doCamera at
        // once.
        mApHelper.doCameraWithPermissionCheck(runnable);
        doCameraWithPermissionCheck();
    }

    public void doCameraWithPermissionCheck() {
        ApLoadFragmentPermissionsDispatcher.doCameraWithPermissionCheck(this);
    }

    public void doCamera() {
        mApHelper.doCamera();
    }

    public void showRationaleForCamera(PermissionRequest request) {
        mApHelper.showRationaleForCamera(request);
    }

    public void showDeniedForCamera() {
        mApHelper.showDeniedForCamera();
    }

    public void showNeverAskForCamera() {
        mApHelper.showNeverAskForCamera();
    }

    @Override
    public T onTaskLoading() throws Exception {
        return null;
    }

    /**
     * Does nothing with the loaded item; subclasses that load data handle it by overriding this.
     */
    @Override
    public void onTaskLoaded(T item) {

    }
}
