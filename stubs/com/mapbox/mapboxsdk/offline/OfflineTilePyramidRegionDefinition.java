// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * A style, a bounds and a zoom range: the tiles an offline region is made of.
 */
public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {
    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom,
                                              float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Number of 512 px tiles covering the bounds over the whole zoom range.
     */
    long getTileCount() {
        long count = 0;
        for (int z = (int) Math.floor(minZoom); z <= (int) Math.ceil(maxZoom); z++) {
            int n = 1 << z;
            int x1 = lonToTile(bounds.getLonWest(), n);
            int x2 = lonToTile(bounds.getLonEast(), n);
            int y1 = latToTile(bounds.getLatNorth(), n);
            int y2 = latToTile(bounds.getLatSouth(), n);
            count += (long) (Math.abs(x2 - x1) + 1) * (Math.abs(y2 - y1) + 1);
        }
        return count;
    }

    private static int lonToTile(double lon, int n) {
        return Math.min(n - 1, Math.max(0, (int) Math.floor((lon + 180.0) / 360.0 * n)));
    }

    private static int latToTile(double lat, int n) {
        double rad = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat)));
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n;
        return Math.min(n - 1, Math.max(0, (int) Math.floor(y)));
    }

    @Override
    public String toString() {
        return "OfflineTilePyramidRegionDefinition{style=" + styleURL + ", bounds=" + bounds
                + ", zoom=" + minZoom + ".." + maxZoom + ", pixelRatio=" + pixelRatio + "}";
    }
}
