// Stands in for Google Play services' com.google.android.gms.common.ConnectionResult (not served here).
package com.google.android.gms.common;

/** The outcome of a connection to the services. */
public final class ConnectionResult {
}
