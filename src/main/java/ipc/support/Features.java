package ipc.support;

import common.ApiFeature;

/**
 * Feature descriptors.
 */
public final class Features {
    
    public static final ApiFeature clientTelemetry = new ApiFeature("CLIENT_TELEMETRY", 1L);

    /**
     * This lists every feature declared here, so a new feature must also be added to this array.
     */
    public static final ApiFeature[] allFeatures = {clientTelemetry};

}
