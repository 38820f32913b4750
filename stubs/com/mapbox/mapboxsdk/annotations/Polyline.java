// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.Polyline (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points on the map.
 */
public final class Polyline extends Annotation {
    private List<LatLng> points = new ArrayList<>();
    private int color;
    private float width;
    private float alpha = 1;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
