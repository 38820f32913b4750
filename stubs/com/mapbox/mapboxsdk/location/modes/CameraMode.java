// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.modes.CameraMode (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 8;
    public static final int TRACKING_GPS = 34;

    private CameraMode() {
    }
}
