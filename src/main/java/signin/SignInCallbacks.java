/*
 * Sign-in client contract that adds to Api.Client a session reset and delivery of a
 * ConnectionResult.
 */
package signin;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

public interface SignInCallbacks
    extends Api.Client
{

    public abstract void resetSession();

    public abstract void deliverResult(ConnectionResult result);
}
