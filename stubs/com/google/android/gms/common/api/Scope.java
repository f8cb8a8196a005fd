// Stands in for Google Play services' com.google.android.gms.common.api.Scope (not served here).
package com.google.android.gms.common.api;

/** An OAuth scope an API asks for, named by its URI. */
public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
