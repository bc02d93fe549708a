package app.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A {@link DialogHost} that shows editor dialog fragments under a request key. The fragment sends
 * its result with {@link #sendResult}; it reaches the host's listener when the host is registered
 * for the request code ({@link DialogHost#registerResultListener}, key
 * {@link DialogResultRegistry#requestKey}).
 */
public interface DialogFragmentHost extends DialogHost {
    /** Argument key of the request key the fragment answers to. */
    String ARG_REQUEST_KEY = "DialogFragmentHost.requestKey";

    default void show(String requestKey, DialogFragment fragment, String tag) {
        // Arguments already set by a builder are kept; only the request key is added.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(ARG_REQUEST_KEY, requestKey);
        fragment.setArguments(arguments);
        fragment.show(getFragmentManager(), tag);
    }

    default void showDialog(String requestKey, DialogFragment fragment) {
        show(requestKey, fragment, requestKey);
    }

    default void showDialog(int requestCode, DialogFragment fragment) {
        // The listener is registered under the same key, requestKey(requestCode), before the
        // dialog is shown.
        registerResultListener(requestCode);
        showDialog(DialogResultRegistry.requestKey(requestCode), fragment);
    }

    /**
     * Sends an editor fragment's result: the result code and the result bundle as the extras of
     * the result data.
     */
    static void sendResult(DialogFragment fragment, int resultCode, Bundle result) {
        Bundle bundle = new Bundle();
        bundle.putInt("seldatroDialog-resultCode", resultCode);
        // The same two keys as BaseDialogFragment.sendResult, so the host reads both kinds alike.
        // The fragment is not dismissed here.
        bundle.putParcelable("seldatroDialog-resultData", new Intent().putExtras(result));
        fragment.getParentFragmentManager().setFragmentResult(
                fragment.requireArguments().getString(ARG_REQUEST_KEY), bundle);
    }
}
