// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.modes.RenderMode (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int COMPASS = 4;
    public static final int GPS = 8;

    private RenderMode() {
    }
}
