/*
 * Adds Activity access and activity-result launcher registration to the dialog host contract; the
 * nested helper forwards result-listener registration to app.dialog.DialogHost.DefaultImpls.
 */
package app.dialog.bridge;

import android.app.Activity;


public interface DialogHost extends app.dialog.DialogFragmentHost {
  Activity getActivity();

  androidx.activity.result.ActivityResultLauncher registerLauncher(androidx.activity.result.contract.ActivityResultContract contract, androidx.activity.result.ActivityResultCallback callback);

  abstract class Helper {
    /**
     * Passes the host and request code unchanged.
     */
    public static void dispatchRequest(DialogHost host, int requestCode) {
      app.dialog.DialogHost.DefaultImpls.registerResultListener(host, requestCode);
    }
  }
}
