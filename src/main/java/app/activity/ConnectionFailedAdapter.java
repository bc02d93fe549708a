/*
 * Wraps an OnConnectionFailedListener so it can be passed where BaseGmsClient expects
 * BaseOnConnectionFailedListener, forwarding each failure result unchanged.
 */
package app.activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionFailedAdapter implements BaseGmsClient.BaseOnConnectionFailedListener {
    final OnConnectionFailedListener listener;

    ConnectionFailedAdapter(OnConnectionFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        listener.onConnectionFailed(connectionResult);
    }
}
