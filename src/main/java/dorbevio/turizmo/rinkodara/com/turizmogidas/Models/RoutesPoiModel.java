package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * One link row between a route and a POI: the POI's place in the route and its geofence radius.
 */
public class RoutesPoiModel extends MyObject {

    private int id;
    private int routeId;
    private Integer poiId;
    private int order;
    private Integer geofenceRadius;

    public RoutesPoiModel(int routeId, Integer poiId, int order, Integer geofenceRadius) {
        this.routeId = routeId;
        this.poiId = poiId;
        this.order = order;
        this.geofenceRadius = geofenceRadius;
    }

    /**
     * The row id; 0 until the row is read back from the database.
     */
    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRouteId() {
        return routeId;
    }

    public Integer getPoiId() {
        return poiId;
    }

    public int getOrder() {
        return order;
    }

    public Integer getGeofenceRadius() {
        return geofenceRadius;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        return new ArrayList<>();
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return new ArrayList<>();
    }
}
