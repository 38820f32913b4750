// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.offline.OfflineRegion (the real SDK needs a native renderer).
// No tiles are fetched: an active region with an observer reports its tile count as done at once,
// or an error when the device has no network, or the tile limit when the region is too large.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    private final Context context;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private int downloadState = STATE_INACTIVE;
    private OfflineRegionObserver observer;
    private OfflineRegionStatus status;
    private boolean downloaded = false;

    OfflineRegion(Context context, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.context = context;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
        runDownload();
    }

    public void setDownloadState(int state) {
        this.downloadState = state;
        runDownload();
    }

    private long tileCount() {
        return definition instanceof OfflineTilePyramidRegionDefinition
                ? ((OfflineTilePyramidRegionDefinition) definition).getTileCount() : 0;
    }

    /**
     * Status is reported at most once per region, because downloaded stays true afterwards, and a
     * later setObserver or setDownloadState call is what retries after a network error; the SDK
     * class instead reports progress repeatedly from its native download.
     */
    private void runDownload() {
        if (downloadState != STATE_ACTIVE || observer == null || downloaded) {
            return;
        }
        long required = tileCount();
        if (required > OfflineManager.TILE_COUNT_LIMIT) {
            downloadState = STATE_INACTIVE;
            observer.mapboxTileCountLimitExceeded(OfflineManager.TILE_COUNT_LIMIT);
            return;
        }
        if (!isNetworkConnected()) {
            observer.onError(new OfflineRegionError(OfflineRegionError.REASON_CONNECTION, "No network connection"));
            return;
        }
        status = new OfflineRegionStatus(STATE_ACTIVE, required, 0, required, required);
        downloaded = true;
        observer.onStatusChanged(status);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
