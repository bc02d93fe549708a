package app.ipc;

import feature.TelemetryFeature;

public abstract class TelemetryFeatures {

    /**
     * Feature name with value 1L; allFeatures lists every declared feature.
     */
    public static final TelemetryFeature clientTelemetryFeature = new TelemetryFeature(
            "CLIENT_TELEMETRY", 1L);
    public static final TelemetryFeature[] allFeatures = {clientTelemetryFeature};
}
