// Stands in for Google Play services' com.google.android.gms.common.api.Api (not served here).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

/** Names an API and pairs it with the builder of its clients and the key they are found by. */
public final class Api<O extends Api.ApiOptions> {

    private final String name;
    private final AbstractClientBuilder<?, O> clientBuilder;
    private final ClientKey<?> clientKey;

    public <C extends Client> Api(String name, AbstractClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    /** The options an API's clients are built with. */
    public interface ApiOptions {
    }

    /** A connection to an API's service. */
    public interface Client {
    }

    /** Identifies the clients of one API. */
    public static final class ClientKey<C extends Client> {
    }

    /** Builds the client of an API from its options. */
    public abstract static class AbstractClientBuilder<T extends Client, O> {
        public abstract T buildClient(Context context, Looper looper, ClientSettings settings, O options,
                GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener connectionFailedListener);
    }
}
