package app.dialog.bridge;

import android.app.Activity;

import dialog.BaseDialogHost;

public interface DialogHost extends BaseDialogHost {
  Activity getActivity();

  androidx.activity.result.c_2 registerLauncher(b.a_2 contract, androidx.activity.result.b_2 callback);

  abstract class Helper {
    /**
     * Implementations route registerResultListener here, so the shared default in BaseDialogHost
     * runs for every host.
     */
    public static void dispatchRequest(DialogHost host, int requestCode) {
      BaseDialogHost.DefaultImpls.registerResultListener(host, requestCode);
    }
  }
}
