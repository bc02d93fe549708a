/*
 * Wraps a ConnectionCallbacks listener so it can be passed where BaseGmsClient expects
 * BaseConnectionCallbacks, forwarding onConnected and onConnectionSuspended with their arguments
 * unchanged.
 */
package app.activity;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionCallbacksAdapter implements BaseGmsClient.BaseConnectionCallbacks {
    final ConnectionCallbacks listener;

    ConnectionCallbacksAdapter(ConnectionCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionSuspended(int i) {
        listener.onConnectionSuspended(i);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        listener.onConnected(bundle);
    }
}
