package app.dialog;

import android.content.Intent;

/**
 * Receives the results of dialogs.
 */
public interface DialogResultListener {
    /**
     * Called with the result of a dialog.
     * @param requestCode the request number assigned to the dialog.
     * @param resultCode the result code.
     * @param data the result data or null.
     */
    void onDialogResult(int requestCode, int resultCode, Intent data);
}
