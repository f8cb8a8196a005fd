/*
 * Client builder registered in SignIn for the public sign-in API; it turns the client settings and
 * callbacks into a SignInClientImpl.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientFactory extends Api.AbstractClientBuilder
{

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        SignInOptions signinoptions = (SignInOptions)obj;
        // The settings are passed both as they are and as a bundle built from them by
        // SignInClientImpl.createBundleFromClientSettings; both callbacks go through unchanged.
        return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.createBundleFromClientSettings(settings), connectionCallbacks, connectionFailedListener);
    }
}
