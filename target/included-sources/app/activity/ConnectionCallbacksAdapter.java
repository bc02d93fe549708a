package app.activity;

import android.os.Bundle;

import api.ConnectionListener;

/**
 * Forwards connection events unchanged to the wrapped listener.
 */
final class ConnectionCallbacksAdapter implements ClientCallbacks.ConnectedCallbacks {
    final ConnectionListener listener;

    ConnectionCallbacksAdapter(ConnectionListener listener) {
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
