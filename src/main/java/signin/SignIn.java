package signin;

import com.google.android.gms.common.api.Scope;

public final class SignIn
{

    public static final com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
    public static final com.google.android.gms.common.api.a_2.g_2 internalClientKey = new com.google.android.gms.common.api.a_2.g_2<>();
    public static final com.google.android.gms.common.api.a_2.a_3 clientBuilder = new SignInClientFactory();
    static final com.google.android.gms.common.api.a_2.a_3 internalClientBuilder = new InternalClientFactory();

    /**
     * Builds the two API descriptors, each pairing a name with its own builder and key. The Scope
     * and API objects created here are not stored.
     */
    static
    {
        new Scope("profile");
        new Scope("email");
        new com.google.android.gms.common.api.a_2<>("SignIn.API", clientBuilder, clientKey);
        new com.google.android.gms.common.api.a_2<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
    }

}
