/*
 * Two static helpers around the Mapbox OfflineManager. One lists the stored offline regions to the
 * log. The other defines an outdoors-style tile region for given bounds and zoom range and tags it
 * with JSON metadata holding a region id. It then creates the region, starts its download and
 * watches its status. Both work through callbacks, so each method returns before any result
 * arrives. A finished download sets the base map flag on App.user.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;

import org.json.JSONObject;

public class MapDownloadManager {
    private static final String TAG = "MapDownloadManager";

    /**
     * Logs each stored region's id, its definition and its metadata decoded as text with the
     * platform default charset.
     */
    public static void printOfflineRegions(Context context){
        Log.d(TAG, "isBaseDownloaded()");

        OfflineManager offlineManager = OfflineManager.getInstance(context);

          // Results arrive later in onList or onError, after this method has returned.
          offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
              @Override
              public void onList(OfflineRegion[] offlineRegions) {
                  Log.d(TAG, "LISTAS: " + offlineRegions.length);
                  for(OfflineRegion offlineRegion : offlineRegions){
                      Log.d(TAG, "ITEM: ID: " + offlineRegion.getID() + ", DEFINITION: " + offlineRegion.getDefinition() + ", " + new String(offlineRegion.getMetadata()));
                  }
              }

              @Override
              public void onError(String error) {
                    Log.d(TAG, "Nera listo");
              }
          });
    }

    /**
     * The display density is used as the pixel ratio, so tiles are fetched at the screen's
     * resolution. Every zoom level from minZoom to maxZoom inside the bounds is covered.
     */
    public static void downloadMapRegion(Context context, LatLngBounds bounds, int minZoom, int maxZoom, int regionUniqId) {
        Log.d(TAG, "downloadMapRegion()");

        // Without a network nothing is created and no callback runs, so the base map flag stays
        // unchanged.
        if(!InternetState.isNetworkAvailable(context)) {
            Log.d(TAG, "No internet connection");
            return;
        }

        OfflineManager offlineManager;
        OfflineTilePyramidRegionDefinition definition;

        // A failure getting the manager or building the definition is printed and ends the call
        // before any region is created.
        try {
            offlineManager = OfflineManager.getInstance(context);

            definition = new OfflineTilePyramidRegionDefinition(
                    "mapbox://styles/mapbox/outdoors-v10",
                    bounds,
                    minZoom,
                    maxZoom,
                    context.getResources().getDisplayMetrics().density);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        byte[] metadata;
        try {
            JSONObject jsonObj = new JSONObject();
            // For regionUniqId 7 the metadata is the bytes of {"regionId":7}, which is the text
            // printOfflineRegions shows for this region.
            jsonObj.put("regionId", regionUniqId);

            String jsonString = jsonObj.toString();
            metadata = jsonString.getBytes();
        } catch (Exception exception) {
            Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
            return;
        }

        // The region is stored and downloaded asynchronously. Calling this twice with the same id
        // creates two separate regions, because nothing here checks for an existing one.
        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                // Setting the state to active starts the download. The observer then reports
                // status changes while it runs.
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                // Monitor the download progress using setObserver
                offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                    @Override
                    public void onStatusChanged(OfflineRegionStatus status) {

                        // Calculate the download percentage
                        double percentage = status.getRequiredResourceCount() >= 0
                                ? (100.0 * status.getCompletedResourceCount()) / status.getRequiredResourceCount()
                                : 0.0;

                        // The base map flag is set only when the status reports completion. It is
                        // not cleared on error.
                        if (status.isComplete()) {
                            Log.d(TAG, "Region downloaded successfully.");
                            App.user.setBaseMapLoaded(true);
                        }
                    }

                    // Download errors are only logged, so the flag stays unset until a complete
                    // status arrives.
                    @Override
                    public void onError(OfflineRegionError error) {
                        // Log the error reason
                        Log.e(TAG, "onError reason: " + error.getReason());
                        // Log the error message
                        Log.e(TAG, "onError message: " + error.getMessage());
                    }

                    @Override
                    public void mapboxTileCountLimitExceeded(long limit) {

                        Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }


}
