// Stands in for Google Play services' com.google.android.gms.common.internal.ClientSettings (not served here).
package com.google.android.gms.common.internal;

/** The settings a client is built with. */
public final class ClientSettings {
}
