/*
 * Loads a single model in an activity with status and refresh layouts, and routes hooks, layout
 * factories, navigation and permissions through an ApStatusHelper. Lifecycle hooks reach the
 * helper before the base class. The content view and both layout managers come from the helper
 * unless it returns null. Location, storage and camera actions store their runnable in the helper,
 * then call ApLoadActivityPermissionsDispatcher, whose callbacks land in the do, rationale, denied
 * and never-ask methods and are passed back to the helper. The loading hooks at the end are empty
 * defaults for subclasses.
 */
package com.valnora.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.andframe.activity.AfLoadActivity;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.valnora.api.ApPager;
import com.valnora.impl.ApStatusHelper;

import permissions.dispatcher.PermissionRequest;

/**
 * The activity form of ApLoadFragment: one model loaded with status layouts, its hooks handed
 * to an ApStatusHelper (before the base class) and its permission actions run through
 * ApLoadActivityPermissionsDispatcher.
 */
public class ApLoadActivity<T> extends AfLoadActivity<T> implements ApPager {

    /**
     * A field initialiser, so the helper exists as soon as the activity is constructed, before
     * onCreate or any permission result.
     */
    protected ApStatusHelper mApHelper = new ApStatusHelper(this);

    @Override
    protected void onCreate(Bundle bundle) {
        // Helper first, then base class; onDestroy and onViewCreated below keep the same order.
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
    @SuppressWarnings("deprecation")
    public View findContentView() {
        // Null from the helper is the signal to use the base class's content view.
        View layout = mApHelper.findContentView();
        return layout != null ? layout : super.findContentView();
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        RefreshLayoutManager manager = mApHelper.newRefreshManager(context);
        return manager != null ? manager : super.newRefreshLayoutManager(context);
    }

    @Override
    public StatusLayoutManager newStatusLayoutManager(Context context) {
        // A non-null manager from the helper replaces the base class's; the refresh manager above
        // works the same way.
        StatusLayoutManager manager = mApHelper.newStatusManager(context);
        return manager != null ? manager : super.newStatusLayoutManager(context);
    }

    @Override
    public boolean startPager(Class cls, Object... data) {
        // isAssignableFrom tests the class itself, so any Fragment subclass is opened in
        // ApFragmentActivity and counted as handled. Any other class is left to the base class.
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
        // Calling super first keeps the base handling; the dispatcher then receives the same
        // request code and grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApLoadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doLocationWithPermissionCheck(final Runnable runnable) {
        mApHelper.doLocationWithPermissionCheck(runnable);
        doLocationWithPermissionCheck();
    }

    public void doLocationWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doLocationWithPermissionCheck(this);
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
        // Storing the runnable before asking the dispatcher means that, when the permission is
        // already granted, doStorage() can reach the helper with the runnable in place. Location
        // and camera follow this order.
        mApHelper.doStorageWithPermissionCheck(runnable);
        doStorageWithPermissionCheck();
    }

    public void doStorageWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doStorageWithPermissionCheck(this);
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
        mApHelper.doCameraWithPermissionCheck(runnable);
        doCameraWithPermissionCheck();
    }

    public void doCameraWithPermissionCheck() {
        ApLoadActivityPermissionsDispatcher.doCameraWithPermissionCheck(this);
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
        // With no override, the load produces no model and onTaskLoaded below does nothing; a
        // subclass replaces both to load its data and to show it.
        return null;
    }

    @Override
    public void onTaskLoaded(T item) {

    }
}
