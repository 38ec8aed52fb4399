/*
 * Runs the camera, location and storage actions of an ApItemsFragment through the Android runtime
 * permission flow. Each check method has three outcomes. If every permission in its group is
 * already held, it runs the action at once. If the system wants a rationale shown, it hands the
 * fragment a PermissionRequest for its rationale UI. Otherwise it asks the system directly. The
 * system's answer returns through onRequestPermissionsResult, which the fragment must forward
 * here. The request code alone decides which action the answer belongs to.
 */
package com.valnora.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApItemsFragmentPermissionsDispatcher {

    /**
     * Codes 9 to 11 must differ from each other because the result switch picks the action by code
     * alone.
     */
    private static final int REQUEST_DOCAMERA = 9;
    private static final int REQUEST_DOLOCATION = 10;
    private static final int REQUEST_DOSTORAGE = 11;

    private static final String[] PERMISSION_DOCAMERA = new String[]{Manifest.permission.CAMERA};
    /**
     * Both location entries must be granted. If fine is granted and coarse is refused,
     * hasSelfPermissions fails and the request is made again.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSION_DOSTORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ApItemsFragmentPermissionsDispatcher() {
    }

    /**
     * Grants run doLocation within this same call. A wanted rationale defers the request to the
     * PermissionRequest's proceed. Any other case asks the system now under REQUEST_DOLOCATION.
     */
    static <T> void doLocationWithPermissionCheck(ApItemsFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApItemsFragmentDoLocationPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }

    static <T> void doStorageWithPermissionCheck(ApItemsFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApItemsFragmentDoStoragePermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    static <T> void doCameraWithPermissionCheck(ApItemsFragment<T> target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApItemsFragmentDoCameraPermissionRequest<T>(target));
        } else {
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * verifyPermissions passes only when every entry in grantResults is granted. After a refusal,
     * a rationale that is no longer wanted indicates the system will not show the dialog again, so
     * the never-ask handler runs. A rationale still wanted means a plain denial.
     */
    static <T> void onRequestPermissionsResult(ApItemsFragment<T> target, int requestCode, int[] grantResults) {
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
            // Other request codes, including ones the fragment uses for its own requests, fall
            // through here and are ignored.
            default:
                break;
        }
    }

    /**
     * Given to the fragment's rationale UI. proceed re-issues the camera request, and cancel
     * reports a denial without asking the system.
     */
    private static final class ApItemsFragmentDoCameraPermissionRequest<T> implements PermissionRequest {
        /**
         * Held weakly so a rationale dialog that outlives the fragment does not keep it in memory.
         * Once the fragment is collected, proceed and cancel do nothing.
         */
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoCameraPermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * Same shape as the camera request, but for the storage group and REQUEST_DOSTORAGE.
     */
    private static final class ApItemsFragmentDoStoragePermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoStoragePermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Same shape again, for the location group. cancel reaches showDeniedForLocation, not the
     * never-ask handler.
     */
    private static final class ApItemsFragmentDoLocationPermissionRequest<T> implements PermissionRequest {
        private final WeakReference<ApItemsFragment<T>> weakTarget;

        private ApItemsFragmentDoLocationPermissionRequest(ApItemsFragment<T> target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApItemsFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApItemsFragment<T> target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }
}
