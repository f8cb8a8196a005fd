// Stands in for Google Play services' com.google.android.gms.auth.GooglePlayServicesAvailabilityException (not served here).
package com.google.android.gms.auth;

import android.content.Intent;

/** An authorisation failure because the services are missing or unusable, with their ConnectionResult code. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
