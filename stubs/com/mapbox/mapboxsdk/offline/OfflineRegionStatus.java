// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.offline.OfflineRegionStatus (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.offline;

/**
 * Progress of an offline region's download.
 */
public class OfflineRegionStatus {
    private final long completedResourceCount;
    private final long requiredResourceCount;

    public OfflineRegionStatus(int downloadState, long completedResourceCount, long completedResourceSize,
                               long completedTileCount, long requiredResourceCount) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
