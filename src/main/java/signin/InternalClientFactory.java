package signin;

import android.content.Context;
import android.os.Looper;

/**
 * Builder for SignIn.INTERNAL_API; its options argument must be an InternalSignInOptions.
 */
final class InternalClientFactory extends com.google.android.gms.common.api.a_2.a_3
{

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, e2.d_2 settings, Object obj, com.google.android.gms.common.api.d_2.a_2 connectionCallbacks, com.google.android.gms.common.api.d_2.b_2 connectionFailedListener)
    {
        InternalSignInOptions options = (InternalSignInOptions)obj;
        int i = s2.a_2.E;
        throw null;
    }
}
