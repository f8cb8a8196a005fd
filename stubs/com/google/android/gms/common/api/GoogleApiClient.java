// Stands in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served here).
package com.google.android.gms.common.api;

/** Holds the listeners a client reports its connection to. */
public abstract class GoogleApiClient {

    /** Told when a client connects or is suspended. */
    public interface ConnectionCallbacks {
    }

    /** Told when a client fails to connect. */
    public interface OnConnectionFailedListener {
    }
}
