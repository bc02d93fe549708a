package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Pairs each builder with its own client key. The public API builds real clients. The internal
 * API's builder always throws when asked for a client.
 */
public abstract class SignInApis {
    public static final Api.ClientKey PUBLIC_CLIENT_KEY = new Api.ClientKey();
    public static final Api.AbstractClientBuilder PUBLIC_BUILDER;
    public static final Api.ClientKey INTERNAL_CLIENT_KEY = new Api.ClientKey();
    static final Api.AbstractClientBuilder INTERNAL_BUILDER;
    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;

    public static final Api API;

    public static final Api INTERNAL_API;

    static {
        // The same builder instances are stored in the public fields and handed to the Api
        // objects, so both refer to one object.
        SignInClientBuilder signInClientBuilder = new SignInClientBuilder();
        PUBLIC_BUILDER = signInClientBuilder;
        UnsupportedClientBuilder unsupportedClientBuilder = new UnsupportedClientBuilder();
        INTERNAL_BUILDER = unsupportedClientBuilder;
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        API = new Api("SignIn.API", signInClientBuilder, PUBLIC_CLIENT_KEY);
        INTERNAL_API = new Api("SignIn.INTERNAL_API", unsupportedClientBuilder, INTERNAL_CLIENT_KEY);
    }
}
