/*
 * Reads and writes the rows that link a route to its POIs, each with an order number and an
 * optional geofence radius. getByRouteId returns a route's links sorted by that number, and
 * deleteByRouteId removes them all. getPoiSequence builds on getByRouteId: it loads the linked
 * POIs in one PoiDao.getByIds call and indexes them by id. It then walks the links in order to
 * give each POI its place in the route and its radius. POI id and radius may be null in a row and
 * stay null in the model.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the route-POI link rows: which POIs a route visits, in which order, with which geofence
 * radius.
 */
public class RoutesPoiDao extends Dao<RoutesPoiModel> {
    private static String TAG = "RoutesPoiDao";

    private static final String[] COLUMNS = {
            DbHelper.rp_id,
            DbHelper.rp_route_id,
            DbHelper.rp_poi_id,
            DbHelper.rp_order_nr,
            DbHelper.rp_geofence_radius
    };

    public RoutesPoiDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_ROUTE_POIS;
    }

    @Override
    public String getIdField() {
        return DbHelper.rp_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    public List<RoutesPoiModel> getByRouteId(int routeId) {
        // The int is written straight into the selection. Ascending order numbers give the route's
        // stop order, while links with equal numbers come back in no fixed order.
        return getWhere(DbHelper.rp_route_id + "=" + routeId, DbHelper.rp_order_nr + " ASC");
    }

    public void deleteByRouteId(int routeId) {
        // Binds the id as an argument. count is the number of rows removed, which is 0 for a route
        // with no links.
        int count = db().delete(getTable(), DbHelper.rp_route_id + "=?", new String[]{String.valueOf(routeId)});
        Log.d(TAG, "deleteByRouteId(" + routeId + "): " + count + " rows");
    }

    /**
     * The route's POIs in the route's order, numbered from 1 (setSequenceInList) and each with
     * the route's geofence radius for it. Link rows whose POI is not in the database are skipped.
     */
    public List<PoiModel2> getPoiSequence(int routeId) {
        List<RoutesPoiModel> rpList = getByRouteId(routeId);
        int[] poiIds = new int[rpList.size()];
        for (int i = 0; i < rpList.size(); i++) {
            Integer poiId = rpList.get(i).getPoiId();
            // A link without a POI id is sent to getByIds as 0, but the loop below still looks it
            // up by the link's own id.
            poiIds[i] = poiId == null ? 0 : poiId;
        }
        Map<Integer, PoiModel2> poisById = new HashMap<>();
        // A route with no links skips the query, and the method returns an empty list.
        if (poiIds.length > 0) {
            for (PoiModel2 poi : new PoiDao().getByIds(poiIds)) {
                poisById.put(poi.getId(), poi);
            }
        }

        List<PoiModel2> sequence = new ArrayList<>();
        // Walks the links rather than the loaded POIs, so the result follows route order and holds
        // a POI once per stop.
        for (RoutesPoiModel rp : rpList) {
            PoiModel2 found = poisById.get(rp.getPoiId());
            if (found == null) {
                Log.e(TAG, "getPoiSequence(): POI " + rp.getPoiId() + " of route " + routeId + " not found");
                continue;
            }
            // A POI listed twice in one route gets its own object for each stop.
            PoiModel2 poi = sequence.contains(found) ? new PoiDao().get(found.getId()) : found;
            // Numbers count only found POIs, so skipped links leave no gap: links to POIs 5, 9
            // (missing) and 7 number 5 as 1 and 7 as 2.
            poi.setSequenceInList(sequence.size() + 1);
            // A link with no radius gives 0.
            poi.setGeofenceRadiusInRoute(rp.getGeofenceRadius() == null ? 0 : rp.getGeofenceRadius());
            sequence.add(poi);
        }
        return sequence;
    }

    @Override
    protected RoutesPoiModel cursorToEntity(Cursor cursor) {
        // Indexes follow COLUMNS: 1 is the route id, 2 the POI id, 3 the order number and 4 the
        // radius. POI id and radius stay null for SQL NULL instead of taking the number getInt
        // would return.
        RoutesPoiModel rp = new RoutesPoiModel(cursor.getInt(1),
                cursor.isNull(2) ? null : cursor.getInt(2),
                cursor.getInt(3),
                cursor.isNull(4) ? null : cursor.getInt(4));
        rp.setId(cursor.getInt(0));
        return rp;
    }

    @Override
    protected ContentValues entityToContentValues(RoutesPoiModel entry) {
        ContentValues values = new ContentValues();
        // A new row (id 0) gets its id from SQLite.
        if (entry.getId() > 0) values.put(DbHelper.rp_id, entry.getId());
        values.put(DbHelper.rp_route_id, entry.getRouteId());
        // A null POI id or radius is stored as SQL NULL, which cursorToEntity reads back as null.
        values.put(DbHelper.rp_poi_id, entry.getPoiId());
        values.put(DbHelper.rp_order_nr, entry.getOrder());
        values.put(DbHelper.rp_geofence_radius, entry.getGeofenceRadius());
        return values;
    }
}
