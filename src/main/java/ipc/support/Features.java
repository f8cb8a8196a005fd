/*
 * Declares the CLIENT_TELEMETRY feature at version 1, and an array holding it as the full feature
 * set.
 */
package ipc.support;

import com.google.android.gms.common.Feature;

/**
 * Feature descriptors.
 */
public final class Features {
    
    public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);

    public static final Feature[] allFeatures = {clientTelemetry};

}
