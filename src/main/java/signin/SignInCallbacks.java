package signin;

/**
 * Adds session reset and result delivery to the client interface.
 */
public interface SignInCallbacks
    extends com.google.android.gms.common.api.a_2.f_2
{

    public abstract void resetSession();

    public abstract void deliverResult(s2.f_2 result);
}
