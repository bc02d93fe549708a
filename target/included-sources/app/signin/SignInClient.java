package app.signin;

import app.signin.internal.SignInCallbacks;

import com.google.android.gms.common.api.Api;

/**
 * Client type exposed through the sign-in API.
 */
public interface SignInClient extends Api.Client {
    void disconnect();

    void setCallback(SignInCallbacks callback);
}
