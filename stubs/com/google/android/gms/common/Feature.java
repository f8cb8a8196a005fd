// Stands in for Google Play services' com.google.android.gms.common.Feature (not served here).
package com.google.android.gms.common;

/** A feature of the services, named and versioned. */
public final class Feature {

    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
