// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.offline.OfflineManager (the real SDK needs a native renderer).
// Regions are kept in memory for the process; see OfflineRegion for what a download does.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
    /** Most tiles one offline region may hold. */
    static final long TILE_COUNT_LIMIT = 6000;

    private static OfflineManager instance;

    private final Context context;
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    private OfflineManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager(context);
        }
        return instance;
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        callback.onList(regions.toArray(new OfflineRegion[0]));
    }

    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                    CreateOfflineRegionCallback callback) {
        if (definition == null || definition.getBounds() == null) {
            callback.onError("Invalid region definition");
            return;
        }
        OfflineRegion region = new OfflineRegion(context, nextId++, definition, metadata);
        regions.add(region);
        callback.onCreate(region);
    }
}
