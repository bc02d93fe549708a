/*
 * Bridges the FragmentManager result callback to a DialogResultListener for one request code.
 * onFragmentResult pulls the result code and optional Intent out of the result bundle. It passes
 * them, with the stored request code, to the listener and writes a warn-level log entry before and
 * after.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentResultListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public class FragmentResultHandler implements FragmentResultListener {
    /**
     * Supplied at registration and passed to the listener with every result.
     */
    public final int requestCode;
    public final DialogResultListener listener;

    public FragmentResultHandler(int requestCode, DialogResultListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Forwards a received fragment result to the listener.
     * @param requestKey the key for identification in the registry.
     * @param result the result bundle.
     */
    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        Intrinsics.checkNotNullParameter(requestKey, "requestKey");
        Intrinsics.checkNotNullParameter(result, "result");

        // The message is built only in invoke(), so composing the string is left to
        // Logger.logWarnLazy and the level it applies.
        final class StartMessage extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
            StartMessage() {
                super(0);
            }

            @Override
            public final String invoke() {
                return "onFragmentResult: start. requestCode = " + requestCode;
            }
        }
        Logger.logWarnLazy("FragmentResultHandler", new StartMessage());
        // A missing result code reads as 0 and a missing Intent as null. BundleCompat chooses the
        // typed or untyped getParcelable according to the platform version.
        listener.onDialogResult(requestCode, result.getInt("seldatroDialog-resultCode"),
                BundleCompat.getParcelable(result, "seldatroDialog-resultData", Intent.class));

        final class EndMessage extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
            EndMessage() {
                super(0);
            }

            @Override
            public final String invoke() {
                return "onFragmentResult: end. requestCode = " + requestCode;
            }
        }
        // Not reached if onDialogResult throws, so a start entry without a matching end entry
        // points at the listener.
        Logger.logWarnLazy("FragmentResultHandler", new EndMessage());
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
