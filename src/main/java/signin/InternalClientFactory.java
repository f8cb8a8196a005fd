/*
 * Client builder that SignIn registers for its internal sign-in API; buildClient casts its options
 * object to InternalSignInOptions, which raises ClassCastException for any other non-null type.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class InternalClientFactory extends Api.AbstractClientBuilder
{

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        InternalSignInOptions options = (InternalSignInOptions)obj;
        throw null;
    }
}
