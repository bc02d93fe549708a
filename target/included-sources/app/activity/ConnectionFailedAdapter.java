package app.activity;

import api.FailureListener;

import common.ConnectionResult;

/**
 * Passes connection failures straight to the wrapped listener without changing them.
 */
final class ConnectionFailedAdapter implements ClientCallbacks.FailedCallbacks {
    final FailureListener listener;

    ConnectionFailedAdapter(FailureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        listener.onConnectionFailed(connectionResult);
    }
}
