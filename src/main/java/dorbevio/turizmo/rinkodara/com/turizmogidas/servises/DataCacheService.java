/*
 * Runs queued route download requests one at a time on the IntentService worker thread.
 * newInstance builds the request, onStartCommand marks its "action:id" key as running as soon as
 * it is queued, and onHandleIntent runs cacheRoute, clears the key and broadcasts the result code.
 * cacheRoute loads the route from RouteDao and caches its media through CacheController. On
 * success it marks the route cached and posts the offline map download to the main thread.
 * isDownloadRunning lets callers query the shared key set.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapDownloadManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads for offline use. Action "routeCache" caches every media file of the route and of its
 * POIs, stores the route as cached, downloads its offline map region and sends the local broadcast "routeCache" with int extras
 * "id" (the route id) and "errorCode" (0 on success, else a MediaModel.ERROR_* code).
 */
public class DataCacheService extends IntentService {
    private static final String TAG = DataCacheService.class.getSimpleName();

    public static final String ACTION_ROUTE_CACHE = "routeCache";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    /**
     * Downloads queued or running, as "action:id".
     */
    private static final Set<String> runningDownloads = Collections.synchronizedSet(new HashSet<>());

    public DataCacheService() {
        super("DataCacheService");
    }

    public static Intent newInstance(Context context, String action, int id) {
        Intent intent = new Intent(context, DataCacheService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /**
     * True from the moment the service is asked to start the request until its handling ends,
     * including while it waits behind other requests.
     */
    public static boolean isDownloadRunning(String action, int id) {
        return runningDownloads.contains(key(action, id));
    }

    private static String key(String action, int id) {
        return action + ":" + id;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // Runs on the main thread when the start request arrives, before the intent is queued
            // for onHandleIntent; an intent without an id is keyed with -1.
            runningDownloads.add(key(intent.getAction(), intent.getIntExtra(EXTRA_ID, -1)));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        // Defaults to -1, matching the key onStartCommand used for the same intent.
        int id = intent.getIntExtra(EXTRA_ID, -1);
        Log.d(TAG, "onHandleIntent() action=" + action + ", id=" + id);
        runningDownloads.add(key(action, id));
        try {
            switch (action) {
                case ACTION_ROUTE_CACHE:
                    int errorCode = cacheRoute(id);
                    // The key is cleared before the broadcast, so a receiver that calls
                    // isDownloadRunning sees the download as finished; the finally block also
                    // clears it when cacheRoute throws or the action is unknown.
                    runningDownloads.remove(key(action, id));
                    broadcast(action, id, errorCode);
                    break;
                default:
                    Log.e(TAG, "action unknown: " + action);
                    break;
            }
        } finally {
            runningDownloads.remove(key(action, id));
        }
    }

    private int cacheRoute(int routeId) {
        RouteDao routeDao = new RouteDao();
        RouteModel route = routeDao.get(routeId);
        if (route == null) {
            Log.e(TAG, "route not found: " + routeId);
            return MediaModel.ERROR_NULL;
        }
        // 0 means the media were cached; any other value skips the cached flag and the map
        // download and is passed on as the broadcast error code.
        int errorCode = new CacheController.Builder(route.getAllMedia()).build().cacheNow();
        if (errorCode == 0) {
            route.setIsCached(true);
            // The route is stored as cached before its map region download even starts, and the
            // broadcast neither waits for nor reports that download.
            routeDao.update(route);
            // The offline map of the route; Mapbox's offline manager is called on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> MapDownloadManager.downloadMapRegion(getApplicationContext(),
                    route.getMapboxRouteBounds(), BaseMapFragment.DOWNLOAD_ROUTE_MIN_ZOOM,
                    BaseMapFragment.DOWNLOAD_ROUTE_MAX_ZOOM, route.getId()));
        }
        Log.d(TAG, "cacheRoute(" + routeId + ") errorCode=" + errorCode);
        return errorCode;
    }

    private void broadcast(String action, int id, int errorCode) {
        Intent result = new Intent(action);
        result.putExtra(EXTRA_ID, id);
        result.putExtra(EXTRA_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }
}
