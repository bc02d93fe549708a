/*
 * Builder behind the public sign-in API. buildClient creates a SignInClientImpl from the given
 * context, looper, client settings and connection callbacks.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context,
                                        Looper looper,
                                        ClientSettings clientSettings,
                                        Object obj,
                                        GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // The options must be a SignInOptions or null; any other ApiOptions type makes this cast
        // throw ClassCastException.
        SignInOptions signInOptions = (SignInOptions) obj;
        // The Bundle argument is derived from clientSettings by
        // SignInClientImpl.createBundleFromClientSettings, so it reflects the same settings that
        // are passed alongside it.
        return new SignInClientImpl(context,
                looper, true,
                clientSettings,
                SignInClientImpl.createBundleFromClientSettings(clientSettings),
                connectionCallbacks,
                onConnectionFailedListener);
    }
}
