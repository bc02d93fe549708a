package app.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the dialogs shown through a {@link DialogHost}. The builder puts the request code in the
 * arguments; {@link #sendResult} hands the result back as a fragment result under
 * {@link DialogResultRegistry#requestKey}, where the host's {@link FragmentResultHandler} reads it.
 */
public class BaseDialogFragment extends DialogFragment {
    /** Argument key of the request code. */
    public static final String ARG_REQUEST_CODE = "requestCode";
    /** Argument key of the dialog's tag. */
    public static final String ARG_TAG = "DialogBase.tag";

    public int getRequestCode() {
        // This throws IllegalStateException when the fragment was created without arguments.
        return requireArguments().getInt(ARG_REQUEST_CODE);
    }

    /**
     * The data sent with a button's result. Dialogs with a choice or an input add it here.
     *
     * @return the result data, never null
     */
    public Intent getResultData() {
        Intent data = new Intent();
        Bundle arguments = getArguments();
        // Without arguments the data carries no tag and no dialogId; a missing "dialogId" reads as
        // 0.
        if (arguments != null) {
            data.putExtra(ARG_TAG, arguments.getString(ARG_TAG));
            data.putExtra("dialogId", arguments.getInt("dialogId"));
        }
        return data;
    }

    /**
     * Sends the result to the host's listener and closes the dialog.
     *
     * @param resultCode the result code (Activity.RESULT_OK for the positive button)
     * @param data       the result data, may be null
     */
    public void sendResult(int resultCode, Intent data) {
        Bundle result = new Bundle();
        result.putInt("seldatroDialog-resultCode", resultCode);
        result.putParcelable("seldatroDialog-resultData", data);
        // The key must match the one the host registered for this request code, or the result
        // reaches no listener.
        getParentFragmentManager().setFragmentResult(DialogResultRegistry.requestKey(getRequestCode()), result);
        // This also closes the dialog after its state has been saved.
        dismissAllowingStateLoss();
    }
}
