package signin;

import android.content.Context;
import android.os.Looper;

/**
 * Builder for SignIn.API; the options argument must be a SignInOptions, or the cast throws
 * ClassCastException.
 */
final class SignInClientFactory extends com.google.android.gms.common.api.a_2.a_3
{

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, e2.d_2 settings, Object obj, com.google.android.gms.common.api.d_2.a_2 connectionCallbacks, com.google.android.gms.common.api.d_2.b_2 connectionFailedListener)
    {
        SignInOptions signinoptions = (SignInOptions)obj;
        return new s2.a_2(context, looper, true, settings, s2.a_2.k0(settings), connectionCallbacks, connectionFailedListener);
    }
}
