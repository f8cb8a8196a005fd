package signin;

import com.google.android.gms.common.api.Api;

/**
 * Options of SignIn.INTERNAL_API.
 */
public final class InternalSignInOptions
    implements Api.ApiOptions
{
}
