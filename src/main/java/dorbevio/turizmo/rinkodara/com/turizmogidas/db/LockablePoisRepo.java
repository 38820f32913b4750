package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows which routes each POI belongs to, and so which POIs are locked: a POI is locked while a
 * locked route holds it and no open route (free or unlocked) holds it too. Lock states are read
 * from the UnlockedRoutesRepo on every call, so a recorded unlock takes effect at once.
 */
public class LockablePoisRepo {
    private static final String TAG = LockablePoisRepo.class.getSimpleName();

    private final UnlockedRoutesRepo unlockedRoutesRepo;
    private final Map<Integer, List<RouteModel>> routesByPoi = new HashMap<>();

    /**
     * A route's POIs are taken from its route-POI links (a route just parsed from the server) and
     * from its POI list (a route read from the database).
     */
    public LockablePoisRepo(List<RouteModel> routes, UnlockedRoutesRepo unlockedRoutesRepo) {
        this.unlockedRoutesRepo = unlockedRoutesRepo;
        if (routes == null) return;
        for (RouteModel route : routes) {
            for (RoutesPoiModel rp : route.getRPList()) {
                if (rp.getPoiId() != null) addRoute(rp.getPoiId(), route);
            }
            if (route.getPoiList() != null) {
                for (PoiModel2 poi : route.getPoiList()) {
                    addRoute(poi.getId(), route);
                }
            }
        }
        Log.d(TAG, "built for " + routes.size() + " routes, " + routesByPoi.size() + " POIs");
    }

    private void addRoute(int poiId, RouteModel route) {
        List<RouteModel> list = routesByPoi.get(poiId);
        if (list == null) {
            list = new ArrayList<>();
            routesByPoi.put(poiId, list);
        }
        if (!list.contains(route)) list.add(route);
    }

    public boolean isLocked(int poiId) {
        List<RouteModel> routes = routesByPoi.get(poiId);
        if (routes == null) return false;
        boolean onLockedRoute = false;
        for (RouteModel route : routes) {
            if (unlockedRoutesRepo.isUnlocked(route)) return false;
            onLockedRoute = true;
        }
        return onLockedRoute;
    }

    /**
     * The route that holds this POI, a locked one first (whose purchase opens the POI); null when
     * no route holds it.
     */
    public RouteModel referencingRouteOf(int poiId) {
        List<RouteModel> routes = routesByPoi.get(poiId);
        if (routes == null || routes.isEmpty()) return null;
        for (RouteModel route : routes) {
            if (!unlockedRoutesRepo.isUnlocked(route)) return route;
        }
        return routes.get(0);
    }
}
