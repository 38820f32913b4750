// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.LocationComponent (the real SDK needs a native renderer).
// It keeps its state only; no puck is drawn and no location engine runs.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * The user's position on the map: activated once, then enabled and given render and camera modes.
 */
public final class LocationComponent {
    private boolean activated = false;

    public LocationComponent(MapboxMap mapboxMap) {
    }

    public void activateLocationComponent(Context context) {
        activated = true;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivated();
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
    }

    public void setCameraMode(int cameraMode) {
        checkActivated();
    }

    private void checkActivated() {
        if (!activated) {
            throw new LocationComponentNotInitializedException();
        }
    }
}
