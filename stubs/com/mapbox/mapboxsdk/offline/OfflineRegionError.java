// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.offline.OfflineRegionError (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
    public static final String REASON_CONNECTION = "REASON_CONNECTION";

    private final String reason;
    private final String message;

    public OfflineRegionError(String reason, String message) {
        this.reason = reason;
        this.message = message;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
