/*
 * Puts the load activity's camera, location and storage actions behind Android runtime permission
 * checks. A caller starts with one of the WithPermissionCheck methods, which either runs the
 * action, passes a rationale request to the activity, or opens the system dialog with one of this
 * class's codes. The system's answer has to be passed to onRequestPermissionsResult, which picks
 * the action or a denial message from the grant results and the current rationale flag. The nested
 * request objects carry the activity weakly between the rationale prompt and the user's decision.
 */
package com.valnora.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApLoadActivityPermissionsDispatcher {
	/**
	 * The codes 12 to 14 pair each request with its result case and stay apart from the codes used
	 * by the sibling activity dispatchers.
	 */
	private static final int REQUEST_DOCAMERA = 12;
	private static final int REQUEST_DOLOCATION = 13;
	private static final int REQUEST_DOSTORAGE = 14;

	private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};
	/**
	 * Both location entries are checked together: hasSelfPermissions succeeds only if each one is
	 * held.
	 */
	private static final String[] PERMISSION_DOLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	private static final String[] PERMISSION_DOSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

	private ApLoadActivityPermissionsDispatcher() {
	}

	/**
	 * The action runs directly only when every permission is held; otherwise control returns at
	 * once and the action may run later from the result handler or a rationale proceed.
	 */
	static <T> void doLocationWithPermissionCheck(ApLoadActivity<T> target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOLOCATION)) {
			target.doLocation();
		} else {
			// A true flag means the system recommends explaining first, so the request is deferred
			// to the activity through the object built below.
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
				target.showRationaleForLocation(new ApLoadActivityDoLocationPermissionRequest<T>(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
			}

		}
	}

	static <T> void doStorageWithPermissionCheck(ApLoadActivity<T> target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSTORAGE)) {
			target.doStorage();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
				target.showRationaleForStorage(new ApLoadActivityDoStoragePermissionRequest<T>(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
			}

		}
	}

	static <T> void doCameraWithPermissionCheck(ApLoadActivity<T> target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
			target.doCamera();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
				target.showRationaleForCamera(new ApLoadActivityDoCameraPermissionRequest<T>(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
			}

		}
	}

	/**
	 * The activity must pass its result callback here; without it, granted permissions never
	 * trigger doCamera, doLocation or doStorage.
	 */
	static <T> void onRequestPermissionsResult(ApLoadActivity<T> target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_DOCAMERA:
				// Any non-granted entry fails the whole group; a camera answer of one denied entry
				// goes to the message branch.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.doCamera();
				} else {
					// The rationale is checked again after the denial: false here means the user
					// ticked "don't ask again", so only a settings change can grant it; true means
					// asking again is still possible.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
						target.showNeverAskForCamera();
					} else {
						target.showDeniedForCamera();
					}

				}
				break;

			case REQUEST_DOLOCATION:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.doLocation();
				} else {
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
						target.showNeverAskForLocation();
					} else {
						target.showDeniedForLocation();
					}

				}
				break;

			case REQUEST_DOSTORAGE:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.doStorage();
				} else {
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
						target.showNeverAskForStorage();
					} else {
						target.showDeniedForStorage();
					}

				}
				break;

			// Results for other codes pass through untouched.
			default:
				break;
		}
	}

	/**
	 * These request objects may be held by a dialog after the activity is gone, so the activity is
	 * held weakly and both callbacks return early once it is collected.
	 */
	private static final class ApLoadActivityDoLocationPermissionRequest<T> implements PermissionRequest {
		private final WeakReference<ApLoadActivity<T>> weakTarget;

		private ApLoadActivityDoLocationPermissionRequest(ApLoadActivity<T> target) {
			this.weakTarget = new WeakReference<ApLoadActivity<T>>(target);
		}

		@Override
		public void proceed() {
			ApLoadActivity<T> target = weakTarget.get();
			if (target == null) return;
			// The same request code is reused so the result is handled exactly as in a direct
			// request.
			ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
		}

		@Override
		public void cancel() {
			ApLoadActivity<T> target = weakTarget.get();
			if (target == null) return;
			// A cancelled rationale shows the denied message rather than the never-ask one.
			target.showDeniedForLocation();
		}
	}

	private static final class ApLoadActivityDoStoragePermissionRequest<T> implements PermissionRequest {
		private final WeakReference<ApLoadActivity<T>> weakTarget;

		private ApLoadActivityDoStoragePermissionRequest(ApLoadActivity<T> target) {
			this.weakTarget = new WeakReference<ApLoadActivity<T>>(target);
		}

		@Override
		public void proceed() {
			ApLoadActivity<T> target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
		}

		@Override
		public void cancel() {
			ApLoadActivity<T> target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForStorage();
		}
	}

	private static final class ApLoadActivityDoCameraPermissionRequest<T> implements PermissionRequest {
		private final WeakReference<ApLoadActivity<T>> weakTarget;

		private ApLoadActivityDoCameraPermissionRequest(ApLoadActivity<T> target) {
			this.weakTarget = new WeakReference<ApLoadActivity<T>>(target);
		}

		@Override
		public void proceed() {
			ApLoadActivity<T> target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
		}

		@Override
		public void cancel() {
			ApLoadActivity<T> target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForCamera();
		}
	}
}
