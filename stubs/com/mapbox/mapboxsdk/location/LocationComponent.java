// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.LocationComponent (the real SDK needs a native renderer).
// It keeps its state only; no puck is drawn and no location engine runs.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * The user's position on the map: activated once, then enabled and given render and camera modes.
 */
public final class LocationComponent {
    private final MapboxMap mapboxMap;
    private boolean activated = false;
    private boolean enabled = false;
    private int renderMode = RenderMode.NORMAL;
    private int cameraMode = CameraMode.NONE;

    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void activateLocationComponent(Context context) {
        activated = true;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivated();
        enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setCameraMode(int cameraMode) {
        checkActivated();
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    private void checkActivated() {
        if (!activated) {
            throw new LocationComponentNotInitializedException();
        }
    }
}
