// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.camera.CameraUpdateFactory (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Camera updates. Bounds are fitted in Web Mercator with 512 px world tiles, as the map draws them.
 */
public final class CameraUpdateFactory {
    private static final double TILE_SIZE = 512;
    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(clamp(zoom)).build();
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    /**
     * Zoom and centre are worked out here in plain Java from the view's pixel size and padding,
     * keeping the current tilt and bearing, where the SDK asks its native map; for example, a 1024
     * px wide view, no padding and bounds half the world wide give log2(1024 / 512 / 0.5) = 2.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return map -> {
            double westX = lonToX(bounds.getLonWest());
            double eastX = lonToX(bounds.getLonEast());
            double northY = latToY(bounds.getLatNorth());
            double southY = latToY(bounds.getLatSouth());
            // Spans as fractions of the world (0..1).
            double spanX = Math.abs(eastX - westX);
            double spanY = Math.abs(southY - northY);
            double width = Math.max(1, map.getWidth() - paddingLeft - paddingRight);
            double height = Math.max(1, map.getHeight() - paddingTop - paddingBottom);
            double zoomX = spanX > 0 ? log2(width / TILE_SIZE / spanX) : MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(height / TILE_SIZE / spanY) : MAX_ZOOM;
            double zoom = clamp(Math.min(zoomX, zoomY));
            LatLng center = new LatLng(yToLat((northY + southY) / 2), (bounds.getLonWest() + bounds.getLonEast()) / 2);
            return new CameraPosition.Builder(map.getCameraPosition()).target(center).zoom(zoom).build();
        };
    }

    private static double clamp(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double lonToX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    private static double latToY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double yToLat(double y) {
        double n = Math.PI - 2.0 * Math.PI * y;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

}
