/*
 * Gates camera, location and storage work in the items activity behind Android runtime
 * permissions. Each WithPermissionCheck entry point either runs the action at once, hands the
 * activity a rationale callback, or asks the system for the permissions under a request code of
 * this class. onRequestPermissionsResult must then be handed that code so it can route the answer
 * to the action, a denied message or a never-ask message. The nested request classes let a
 * rationale prompt resume or abandon the request later.
 */
package com.valnora.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApItemsActivityPermissionsDispatcher {
	/**
	 * These codes tie each system answer back to its action, so a request and its result case must
	 * use the same constant; 6 to 8 also differ from the codes in the sibling dispatchers.
	 */
	private static final int REQUEST_DOCAMERA = 6;
	private static final int REQUEST_DOLOCATION = 7;
	private static final int REQUEST_DOSTORAGE = 8;

	private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};
	/**
	 * The action needs both entries granted, so a user who allowed only coarse location still goes
	 * down the request path.
	 */
	private static final String[] PERMISSION_DOLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	private static final String[] PERMISSION_DOSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

	private ApItemsActivityPermissionsDispatcher() {
	}

	/**
	 * The three branches are exclusive: granted runs doLocation now, otherwise a rationale is
	 * shown or the system dialog opens, and the dialog's result comes back through
	 * onRequestPermissionsResult.
	 */
	static <T> void doLocationWithPermissionCheck(ApItemsActivity<T> target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOLOCATION)) {
			target.doLocation();
		} else {
			// The rationale branch does not request anything itself; nothing further happens until
			// the activity calls proceed or cancel on the object it receives.
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
				target.showRationaleForLocation(new ApItemsActivityDoLocationPermissionRequest<T>(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
			}

		}
	}

	static <T> void doStorageWithPermissionCheck(ApItemsActivity<T> target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSTORAGE)) {
			target.doStorage();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
				target.showRationaleForStorage(new ApItemsActivityDoStoragePermissionRequest<T>(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
			}

		}
	}

	static <T> void doCameraWithPermissionCheck(ApItemsActivity<T> target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
			target.doCamera();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
				target.showRationaleForCamera(new ApItemsActivityDoCameraPermissionRequest<T>(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
			}

		}
	}

	/**
	 * Only this switch turns a system answer into an action, so a code that is requested but never
	 * routed here leaves the user's choice unhandled.
	 */
	static <T> void onRequestPermissionsResult(ApItemsActivity<T> target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_DOCAMERA:
				// Success needs every entry granted; for storage, write granted with read denied
				// falls to the failure branch.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.doCamera();
				} else {
					// Once a denial has been returned, a false rationale flag is read as "don't
					// ask again", so the never-ask message is shown; if the flag is true, the
					// denial was a plain one.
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

			// Codes this dispatcher did not issue are ignored.
			default:
				break;
		}
	}

	/**
	 * The weak reference keeps a pending rationale prompt from holding the activity alive; if the
	 * activity has been collected, proceed and cancel do nothing.
	 */
	private static final class ApItemsActivityDoLocationPermissionRequest<T> implements PermissionRequest {
		private final WeakReference<ApItemsActivity<T>> weakTarget;

		private ApItemsActivityDoLocationPermissionRequest(ApItemsActivity<T> target) {
			this.weakTarget = new WeakReference<ApItemsActivity<T>>(target);
		}

		@Override
		public void proceed() {
			ApItemsActivity<T> target = weakTarget.get();
			if (target == null) return;
			// This uses the same code as the direct request, so the answer lands in the location
			// case of the switch.
			ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
		}

		@Override
		public void cancel() {
			ApItemsActivity<T> target = weakTarget.get();
			if (target == null) return;
			// Declining the rationale counts as a plain denial, never as never-ask.
			target.showDeniedForLocation();
		}
	}

	private static final class ApItemsActivityDoStoragePermissionRequest<T> implements PermissionRequest {
		private final WeakReference<ApItemsActivity<T>> weakTarget;

		private ApItemsActivityDoStoragePermissionRequest(ApItemsActivity<T> target) {
			this.weakTarget = new WeakReference<ApItemsActivity<T>>(target);
		}

		@Override
		public void proceed() {
			ApItemsActivity<T> target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
		}

		@Override
		public void cancel() {
			ApItemsActivity<T> target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForStorage();
		}
	}

	private static final class ApItemsActivityDoCameraPermissionRequest<T> implements PermissionRequest {
		private final WeakReference<ApItemsActivity<T>> weakTarget;

		private ApItemsActivityDoCameraPermissionRequest(ApItemsActivity<T> target) {
			this.weakTarget = new WeakReference<ApItemsActivity<T>>(target);
		}

		@Override
		public void proceed() {
			ApItemsActivity<T> target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
		}

		@Override
		public void cancel() {
			ApItemsActivity<T> target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForCamera();
		}
	}
}
