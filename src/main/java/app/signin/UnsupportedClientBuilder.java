package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Builder for the internal sign-in API. buildClient never returns a client. It always ends by
 * throwing, a NullPointerException from throw null.
 */
final class UnsupportedClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context,
                                        Looper looper,
                                        ClientSettings clientSettings,
                                        Object obj,
                                        GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        throw null;
    }
}
