// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.offline.OfflineRegionDefinition (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
    LatLngBounds getBounds();
}
