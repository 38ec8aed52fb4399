/*
 * Guards the camera, location and storage actions of an ApStatusFragment with runtime permission
 * checks. A check method runs the action if all permissions in its group are held. It gives the
 * fragment a PermissionRequest when the system wants a rationale first, or it requests the group
 * outright. ApStatusFragment.onRequestPermissionsResult passes the reply here after its parent has
 * handled it. The request code then selects the action, which either runs or leads to a denied or
 * never-ask notice.
 */
package com.valnora.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApStatusFragmentPermissionsDispatcher {

    /**
     * Codes 21 to 23 differ from each other, and each identifies its permission group when the
     * reply arrives.
     */
    private static final int REQUEST_DOCAMERA = 21;
    private static final int REQUEST_DOLOCATION = 22;
    private static final int REQUEST_DOSTORAGE = 23;

    private static final String[] PERMISSION_DOCAMERA = new String[]{Manifest.permission.CAMERA};
    private static final String[] PERMISSION_DOLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Storage requires both write and read. With read granted and write refused, doStorage does
     * not run and the system is asked again.
     */
    private static final String[] PERMISSION_DOSTORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ApStatusFragmentPermissionsDispatcher() {
    }

    /**
     * Three-way choice: already granted runs doLocation now, a wanted rationale goes through
     * showRationaleForLocation, and the remaining case requests fine and coarse location together.
     */
    static <T> void doLocationWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApStatusFragmentDoLocationPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }

    static <T> void doStorageWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApStatusFragmentDoStoragePermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    static <T> void doCameraWithPermissionCheck(ApStatusFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApStatusFragmentDoCameraPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * Success needs every value in grantResults granted. After a refusal, the rationale flag tells
     * the two denials apart: false means the system will no longer show the dialog, and true means
     * the user can be asked again later.
     */
    static <T> void onRequestPermissionsResult(ApStatusFragment<T> target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            case REQUEST_DOLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            case REQUEST_DOSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.doStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
                break;
            // Codes outside 21 to 23 leave the fragment untouched.
            default:
                break;
        }
    }

    /**
     * Passed to showRationaleForCamera. The rationale UI later calls proceed to ask the system, or
     * cancel to report a denial directly.
     */
    private static final class ApStatusFragmentDoCameraPermissionRequest<T> implements PermissionRequest {
        /**
         * Weak, so a rationale left open does not stop the fragment from being freed. After
         * collection, proceed and cancel simply return.
         */
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoCameraPermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * Storage counterpart, asking again under REQUEST_DOSTORAGE.
     */
    private static final class ApStatusFragmentDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoStoragePermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Location counterpart. cancel reports a plain denial, not a never-ask.
     */
    private static final class ApStatusFragmentDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApStatusFragment<T>> weakTarget;

        private ApStatusFragmentDoLocationPermissionRequest(ApStatusFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApStatusFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }
}
