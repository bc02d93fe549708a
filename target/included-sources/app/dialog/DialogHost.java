package app.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

public interface DialogHost {
    Context getContext();

    LifecycleOwner getLifecycleOwner();

    FragmentManager getFragmentManager();

    /**
     * Registers this host to receive the results for the given request code.
     */
    void registerResultListener(int requestCode);

    DialogResultListener getDialogListener();

    abstract class DefaultImpls {
        /**
         * Shared implementation that registers the host's own fragment manager, lifecycle owner
         * and dialog listener.
         */
        public static void registerResultListener(DialogHost parent, int requestCode) {
            DialogResultRegistry.registerParentListener(parent, requestCode);
        }
    }
}
