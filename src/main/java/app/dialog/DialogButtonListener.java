package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Button listener of a dialog fragment: sends the button as the result code (positive = -1 =
 * Activity.RESULT_OK) with the fragment's result data.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    protected final BaseDialogFragment dialog;

    public DialogButtonListener(BaseDialogFragment dialog) {
        this.dialog = dialog;
    }

    protected Intent getResultData() {
        return dialog.getResultData();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        onButtonClick(dialogInterface, which);
    }

    protected void onButtonClick(DialogInterface dialogInterface, int which) {
        // The result code is the button constant: positive -1 (RESULT_OK), negative -2, neutral
        // -3.
        dialog.sendResult(which, getResultData());
    }
}
