// Stand-in for the Mapbox Maps SDK's marker-position error (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.annotations;

public class InvalidMarkerPositionException extends RuntimeException {
    public InvalidMarkerPositionException() {
        super("Adding an invalid Marker to a Map. Missing the required position field. "
                + "Provide a non null LatLng as position to the Marker.");
    }
}
