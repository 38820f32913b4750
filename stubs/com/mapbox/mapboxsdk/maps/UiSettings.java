// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.UiSettings (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.maps;

/**
 * Which gestures the map accepts.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
