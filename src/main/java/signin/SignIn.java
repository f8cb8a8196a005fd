/*
 * Holds the sign-in API keys and client builders as static constants. The static initializer runs
 * once when the class loads, creating the profile and email scopes and one Api for each builder
 * and key pair.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class SignIn
{

    public static final Api.ClientKey clientKey = new Api.ClientKey<>();
    public static final Api.ClientKey internalClientKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientBuilder = new SignInClientFactory();
    static final Api.AbstractClientBuilder internalClientBuilder = new InternalClientFactory();

    static
    {
        new Scope("profile");
        new Scope("email");
        new Api<>("SignIn.API", clientBuilder, clientKey);
        new Api<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
    }

}
