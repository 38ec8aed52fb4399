/*
 * Gives ApActivity one static entry point per action (camera, location, storage) that runs the
 * action at once when its permissions are held, and otherwise asks for them. When the platform
 * suggests a rationale, the activity is handed a PermissionRequest and shows its explanation;
 * proceed then asks, and cancel reports a denial. Otherwise the system dialog is asked for
 * directly. Its answer returns through onRequestPermissionsResult, which uses the request code to
 * pick the action to run or the message to show. The rationale requests hold the activity only
 * weakly.
 */
package com.valnora.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Guards the camera, location and storage actions of ApActivity behind a runtime permission
 * check. The activity's permission results must be forwarded to onRequestPermissionsResult here,
 * or no action runs after a grant.
 */
final class ApActivityPermissionsDispatcher {
	/**
	 * Codes 0 to 2 select the branch in onRequestPermissionsResult. Any other request code the
	 * activity uses has to avoid them.
	 */
	private static final int REQUEST_DOCAMERA = 0;
	private static final int REQUEST_DOLOCATION = 1;
	private static final int REQUEST_DOSTORAGE = 2;

	/**
	 * Each array is both checked and requested as a whole, so location and storage ask for two
	 * permissions in one dialog.
	 */
	private static final String[] PERMISSION_DOCAMERA = new String[] {"android.permission.CAMERA"};
	private static final String[] PERMISSION_DOLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	private static final String[] PERMISSION_DOSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private ApActivityPermissionsDispatcher() {
	}

	/**
	 * Call this instead of doLocation; the action may run now, later after a grant, or never.
	 */
	static void doLocationWithPermissionCheck(ApActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOLOCATION)) {
			target.doLocation();
		} else {
			// The rationale path asks for nothing by itself: the activity's
			// showRationaleForLocation must call proceed or cancel on the request it gets.
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOLOCATION)) {
				target.showRationaleForLocation(new ApActivityDoLocationPermissionRequest(target));
			} else {
				// The answer comes back with REQUEST_DOLOCATION, which sends it to the location
				// branch below.
				ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
			}

		}
	}

	static void doStorageWithPermissionCheck(ApActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOSTORAGE)) {
			target.doStorage();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOSTORAGE)) {
				target.showRationaleForStorage(new ApActivityDoStoragePermissionRequest(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
			}

		}
	}

	static void doCameraWithPermissionCheck(ApActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOCAMERA)) {
			target.doCamera();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOCAMERA)) {
				target.showRationaleForCamera(new ApActivityDoCameraPermissionRequest(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
			}

		}
	}

	/**
	 * Codes other than the three are ignored, so results of the activity's own requests pass
	 * through untouched.
	 */
	static void onRequestPermissionsResult(ApActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_DOCAMERA:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.doCamera();
				} else {
					// A denial with no rationale suggested is taken as "don't ask again", so the
					// never-ask message is shown rather than the plain denied one.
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

			default:
				break;
		}
	}

	/**
	 * A weak reference lets a rationale left open not keep a destroyed activity alive; once it is
	 * gone, proceed and cancel do nothing.
	 */
	private static final class ApActivityDoLocationPermissionRequest implements PermissionRequest {
		private final WeakReference<ApActivity> weakTarget;

		private ApActivityDoLocationPermissionRequest(ApActivity target) {
			this.weakTarget = new WeakReference<ApActivity>(target);
		}

		/**
		 * Asks with the same permissions and code as the direct path, so the result takes the same
		 * branch.
		 */
		@Override
		public void proceed() {
			ApActivity target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOLOCATION, REQUEST_DOLOCATION);
		}

		/**
		 * Declining the rationale counts as a plain denial, never as "don't ask again".
		 */
		@Override
		public void cancel() {
			ApActivity target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForLocation();
		}
	}

	/**
	 * Works like the location request, for the storage pair and REQUEST_DOSTORAGE.
	 */
	private static final class ApActivityDoStoragePermissionRequest implements PermissionRequest {
		private final WeakReference<ApActivity> weakTarget;

		private ApActivityDoStoragePermissionRequest(ApActivity target) {
			this.weakTarget = new WeakReference<ApActivity>(target);
		}

		@Override
		public void proceed() {
			ApActivity target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOSTORAGE, REQUEST_DOSTORAGE);
		}

		@Override
		public void cancel() {
			ApActivity target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForStorage();
		}
	}

	/**
	 * Works like the location request, for the camera permission and REQUEST_DOCAMERA.
	 */
	private static final class ApActivityDoCameraPermissionRequest implements PermissionRequest {
		private final WeakReference<ApActivity> weakTarget;

		private ApActivityDoCameraPermissionRequest(ApActivity target) {
			this.weakTarget = new WeakReference<ApActivity>(target);
		}

		@Override
		public void proceed() {
			ApActivity target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_DOCAMERA, REQUEST_DOCAMERA);
		}

		@Override
		public void cancel() {
			ApActivity target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForCamera();
		}
	}
}
