// Stands in for Google Play services' com.google.android.gms.auth.GoogleAuthException (not served here).
package com.google.android.gms.auth;

/** A failure to get a Google account's authorisation. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
