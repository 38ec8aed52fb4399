/*
 * Decides, for three permission groups, whether an ApFragment's action runs now, after a
 * rationale, or after a system request, and sends the system's answer back to the fragment. A
 * check has three outcomes. When every permission is already held, the action is called. When a
 * rationale is due, the fragment gets a PermissionRequest. Otherwise the fragment asks the system
 * with the group's code. onRequestPermissionsResult then tells a grant, a plain denial and a
 * denial with no more prompts apart. Beyond its constant tables the class keeps no state, and each
 * rationale request holds only a weak link to its fragment.
 */
package com.valnora.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Sends an ApFragment's camera, location and storage actions through runtime permission
 * checks. Each request code links a system result back to its action.
 */
final class ApFragmentPermissionsDispatcher {

    /**
     * Codes 3 to 5 stay clear of the other dispatchers in this package (9 to 11, 15 to 17, 21 to 23),
     * so results cannot be taken for another action.
     */
    private static final int REQUEST_DOCAMERA = 3;
    private static final int REQUEST_DOLOCATION = 4;
    private static final int REQUEST_DOSTORAGE = 5;

    /**
     * One permission here; in the location and storage groups below, both permissions must be held
     * for the action to run.
     */
    private static final String[] PERMISSION_DOCAMERA = new String[]{Manifest.permission.CAMERA};
    /**
     * Both fine and coarse location are checked together, so a grant of coarse alone fails the
     * check and leads to a new request.
     */
    private static final String[] PERMISSION_DOLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSION_DOSTORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ApFragmentPermissionsDispatcher() {
    }

    /**
     * The branch order matters: a held permission skips every prompt, and the rationale is offered
     * only when the system says one is due, before any new request.
     */
    static void doLocationWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOLOCATION)) {
            target.doLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
            target.showRationaleForLocation(new ApFragmentDoLocationPermissionRequest(target));
        } else {
            // Asked through the fragment, not its activity, so the answer comes to the fragment's
            // onRequestPermissionsResult with code 4.
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }
    }

    static void doStorageWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOSTORAGE)) {
            target.doStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
            target.showRationaleForStorage(new ApFragmentDoStoragePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }
    }

    static void doCameraWithPermissionCheck(ApFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOCAMERA)) {
            target.doCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
            target.showRationaleForCamera(new ApFragmentDoCameraPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }
    }

    /**
     * Reached from ApFragment.onRequestPermissionsResult with every code. Codes not defined
     * here fall to the default branch.
     */
    static void onRequestPermissionsResult(ApFragment target, int requestCode, int[] grantResults) {
        // Example: location refused with "don't ask again" comes back as code 4 with a denied
        // entry. The rationale check then returns false, so showNeverAskForLocation runs, not
        // showDeniedForLocation.
        switch (requestCode) {
            case REQUEST_DOCAMERA:
                // True only when every entry of grantResults is granted, so one refused permission
                // of a pair counts as a refusal.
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
            // Results with any other code, including the base class's own, end here untouched.
            default:
                break;
        }
    }

    /**
     * Handed to showRationaleForCamera. proceed skips the rationale check and goes straight to the
     * system, and cancel reports a plain denial.
     */
    private static final class ApFragmentDoCameraPermissionRequest implements PermissionRequest {
        /**
         * Weak so that a rationale left open does not keep a destroyed fragment in memory; once
         * the fragment is collected, proceed and cancel do nothing.
         */
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoCameraPermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApFragment target = weakTarget.get();
            // The fragment may have been collected while the rationale was on screen.
            if (target == null) return;
            // Uses the same code as a direct request, so the answer takes the same path through
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
        }

        @Override
        public void cancel() {
            ApFragment target = weakTarget.get();
            if (target == null) return;
            // Cancelling the rationale counts as a plain denial, never as a never-ask.
            target.showDeniedForCamera();
        }
    }

    /**
     * Same as the camera request, for the storage pair with code 5.
     */
    private static final class ApFragmentDoStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoStoragePermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
        }

        @Override
        public void cancel() {
            ApFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Same as the camera request, for the location pair with code 4.
     */
    private static final class ApFragmentDoLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<ApFragment> weakTarget;

        private ApFragmentDoLocationPermissionRequest(ApFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ApFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
        }

        @Override
        public void cancel() {
            ApFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }
}
