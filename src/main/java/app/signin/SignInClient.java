/*
 * An Api.Client that can also disconnect and accept a zae callback.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zae;

public interface SignInClient extends Api.Client {
    void disconnect();

    void setCallback(zae callback);
}
