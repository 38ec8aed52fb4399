/*
 * Each permission action takes three steps. First the Runnable goes to the ApStatusHelper. Then
 * ApFragmentPermissionsDispatcher checks the permissions or asks for them. Last, its callbacks
 * (doX, showRationaleForX, showDeniedForX, showNeverAskForX) come back to this fragment, which
 * passes each one to the helper. Fragment classes given to startPager, startFragment or
 * startFragmentForResult open inside ApFragmentActivity. The helper is the only state the fragment
 * shares with these paths.
 */
package com.valnora.fragment;

import android.support.v4.app.Fragment;

import com.andframe.fragment.AfFragment;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.api.ApPager;
import com.valnora.impl.ApStatusHelper;

import permissions.dispatcher.PermissionRequest;

/**
 * A plain fragment of the com.valnora layer, in the form of ApStatusFragment: hooks handed to an
 * ApStatusHelper (before the base class), fragments opened in ApFragmentActivity, permission
 * actions run through ApFragmentPermissionsDispatcher (written by hand, request codes 3 to 5).
 */
public class ApFragment extends AfFragment implements ApPager {

    /**
     * Set in the constructor, so it exists before any lifecycle hook or permission callback below
     * uses it.
     */
    protected ApStatusHelper mApHelper;

    public ApFragment() {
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
        super.onViewCreated();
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
        // The base class sees the result first; the dispatcher then runs the granted action or one
        // of the denial callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own codes (3 to 5) and ignores the rest.
        ApFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void doLocationWithPermissionCheck(final Runnable runnable) {
        // The helper gets the runnable before the check because the check may call doLocation at
        // once, when the permissions are already held, and doLocation goes straight to the helper.
        mApHelper.doLocationWithPermissionCheck(runnable);
        doLocationWithPermissionCheck();
    }

    /**
     * Runs the check alone, leaving the helper's runnable as it is; it ends in doLocation,
     * showRationaleForLocation or a system request with code 4.
     */
    public void doLocationWithPermissionCheck() {
        ApFragmentPermissionsDispatcher.doLocationWithPermissionCheck(this);
    }

    /**
     * Called by the dispatcher once the location permissions are held or have just been granted.
     */
    public void doLocation() {
        mApHelper.doLocation();
    }

    /**
     * The request's proceed asks the system again with code 4; its cancel calls
     * showDeniedForLocation.
     */
    public void showRationaleForLocation(PermissionRequest request) {
        mApHelper.showRationaleForLocation(request);
    }

    /**
     * Reached after a refusal while the system still offers a rationale, or when the rationale
     * request is cancelled.
     */
    public void showDeniedForLocation() {
        mApHelper.showDeniedForLocation();
    }

    /**
     * Reached after a refusal when the system no longer offers a rationale, so asking again would
     * not prompt the user.
     */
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
        ApFragmentPermissionsDispatcher.doStorageWithPermissionCheck(this);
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
        ApFragmentPermissionsDispatcher.doCameraWithPermissionCheck(this);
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
}
