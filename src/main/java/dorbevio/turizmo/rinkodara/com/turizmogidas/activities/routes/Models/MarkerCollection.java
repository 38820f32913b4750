package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The route stop markers drawn on the map, with at most one of them active (selected icon).
 */
public class MarkerCollection {
    private static final String TAG = MarkerCollection.class.getSimpleName();

    private final List<MyMarker> markers = new ArrayList<>();
    private MyMarker activeMarker = null;

    public void add(MyMarker marker) {
        markers.add(marker);
    }

    /**
     * Selects the marker of the given POI; the previously active one goes back to its normal icon.
     * An unknown id leaves no marker active.
     */
    public void setActiveMarker(int poiId) {
        removeActiveMarker();
        MyMarker marker = getByPoiId(poiId);
        if (marker == null) {
            Log.e(TAG, "setActiveMarker(): no marker for poiId " + poiId);
            return;
        }
        marker.setSelected(true);
        activeMarker = marker;
    }

    public MyMarker getActiveMarker() {
        return activeMarker;
    }

    /**
     * Restores the normal icon of the active marker, if there is one.
     */
    public void removeActiveMarker() {
        if (activeMarker != null) {
            activeMarker.setSelected(false);
            activeMarker = null;
        }
    }

    private MyMarker getByPoiId(int poiId) {
        for (MyMarker marker : markers) {
            if (marker.getPoiId() == poiId) return marker;
        }
        return null;
    }

    /**
     * Forgets every marker; the map's own markers are removed by the caller.
     */
    public void clear() {
        markers.clear();
        activeMarker = null;
    }
}
