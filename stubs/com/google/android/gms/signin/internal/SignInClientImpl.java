// Stands in for Google Play services' com.google.android.gms.signin.internal.SignInClientImpl (not served here).
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/** The sign-in service's client: keeps what it was built with. */
public class SignInClientImpl implements Api.Client {

    private final Context context;
    private final Looper looper;
    private final boolean requireSignIn;
    private final ClientSettings settings;
    private final Bundle signInOptions;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener;

    public SignInClientImpl(Context context, Looper looper, boolean requireSignIn, ClientSettings settings,
            Bundle signInOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.requireSignIn = requireSignIn;
        this.settings = settings;
        this.signInOptions = signInOptions;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    /** The sign-in options the settings carry, as a Bundle (the settings here carry none). */
    public static Bundle createBundleFromClientSettings(ClientSettings settings) {
        return new Bundle();
    }
}
