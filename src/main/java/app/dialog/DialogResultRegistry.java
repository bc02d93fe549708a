/*
 * Connects dialog results to listeners through the FragmentManager fragment-result API, keyed by a
 * string built from the request code. Every registration path ends in registerListener.
 * registerListener wraps the listener in a FragmentResultHandler that remembers the request code.
 */
package app.dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public final class DialogResultRegistry {
    private DialogResultRegistry() {
    }

    public static final DialogResultRegistry instance;

    static {
        instance = new DialogResultRegistry();
    }

    /**
     * Both the sender and the listener must build the key here; for example request code 5 gives
     * "seldatro-dialog-5".
     */
    public static final String requestKey(int requestCode) {
        return "seldatro-dialog-" + requestCode;
    }

    /**
     * Uses the activity both as the source of the support fragment manager and as the lifecycle
     * owner.
     */
    public static final void registerActivityListener(AppCompatActivity activity, DialogResultListener listener, int requestCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
        registerListener(supportFragmentManager, activity, listener, requestCode);
    }

    public static final void registerListener(FragmentManager fragmentManager, LifecycleOwner lifecycleOwner, DialogResultListener listener, int requestCode) {
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(listener, "listener");

        // A second registration with the same request code on the same fragment manager replaces
        // the first. The listener is removed when the lifecycle owner is destroyed, and results
        // are delivered only while the owner is at least STARTED.
        fragmentManager.setFragmentResultListener(requestKey(requestCode), lifecycleOwner, new FragmentResultHandler(requestCode, listener));
    }

    public static final void registerParentListener(DialogHost parent, int requestCode) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The host's listener is read now and kept in the handler.
        registerListener(parent.getFragmentManager(), parent.getLifecycleOwner(),
                parent.getDialogListener(), requestCode);
    }
}
