/*
 * Handles camera, location and storage permissions for an ApLoadFragment. A check either runs the
 * action immediately when all of its permissions are held, or offers a rationale through a
 * PermissionRequest, or requests the permissions from the system. The fragment must pass the
 * system's reply to onRequestPermissionsResult, which matches it by request code to one action. It
 * then runs that action, reports a denial, or reports that the system will no longer ask.
 */
package com.valnora.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApLoadFragmentPermissionsDispatcher {

    /**
     * Codes 15 to 17 are kept apart so the switch in onRequestPermissionsResult can map each reply
     * back to exactly one action.
     */
    private static final int REQUEST_DOCAMERA = 15;
    private static final int REQUEST_DOLOCATION = 16;
    private static final int REQUEST_DOSTORAGE = 17;

    private static final String[] PERMISSION_DOCAMERA = new String[]{Manifest.permission.CAMERA};
    /**
     * hasSelfPermissions needs every listed permission. Holding only coarse location is not enough
     * to run doLocation.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSION_DOSTORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ApLoadFragmentPermissionsDispatcher() {
    }

    /**
     * The grant check comes first, so an already-granted location runs doLocation synchronously.
     * The rationale branch does not request anything itself; only the PermissionRequest's proceed
     * does.
     */
    static <T> void doLocationWithPermissionCheck(ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApLoadFragmentDoLocationPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }

    static <T> void doStorageWithPermissionCheck(ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApLoadFragmentDoStoragePermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    static <T> void doCameraWithPermissionCheck(ApLoadFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApLoadFragmentDoCameraPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * A reply counts as granted only if verifyPermissions finds every result granted. On refusal,
     * the rationale flag is read again: false leads to showNeverAskForLocation and its siblings,
     * and true leads to the plain denied handlers.
     */
    static <T> void onRequestPermissionsResult(ApLoadFragment<T> target, int requestCode, int[] grantResults) {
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
            // Replies to request codes this class did not issue are dropped without side effects.
            default:
                break;
        }
    }

    /**
     * Lets the rationale UI continue or abort. proceed asks the system for the camera, and cancel
     * goes straight to showDeniedForCamera.
     */
    private static final class ApLoadFragmentDoCameraPermissionRequest<T> implements PermissionRequest {
        /**
         * A weak reference, so a pending rationale does not pin a destroyed fragment. If it has
         * been collected, both callbacks return early.
         */
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoCameraPermissionRequest(ApLoadFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * Storage variant of the same request object, using REQUEST_DOSTORAGE.
     */
    private static final class ApLoadFragmentDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoStoragePermissionRequest(ApLoadFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Location variant. Its proceed re-asks for both fine and coarse location together.
     */
    private static final class ApLoadFragmentDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApLoadFragment<T>> weakTarget;

        private ApLoadFragmentDoLocationPermissionRequest(ApLoadFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApLoadFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }
}
