/*
 * Maps a server route list, deserialized by Gson through the @SerializedName keys, into RouteModel
 * objects and stores them. saveRouteList opens one MediaDao transaction and registers each route's
 * GPX, audio, thumbnail and photo URLs to get media resource IDs. It copies the remaining fields
 * and the POI links onto each model. Only after the loop executes that transaction does it write
 * all routes through RouteDao and pass the same list to the app's lockable-POI repository. The
 * inner Poi class carries one poi_list entry's POI ID and geofence radius.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.net.Uri;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.ArrayList;
import java.util.List;

public class RouteResponse {
    @SerializedName("route_id")
    @Expose
    public Integer routeId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("time")
    @Expose
    public Integer time;
    @SerializedName("distance")
    @Expose
    public Integer distance;
    @SerializedName("travel_type")
    @Expose
    public String travelType;
    @SerializedName("city_id")
    @Expose
    public Integer cityId;
    @SerializedName("startLat")
    @Expose
    public Double startLat;
    @SerializedName("startLng")
    @Expose
    public Double startLng;
    @SerializedName("thumb_url")
    @Expose
    public String thumbUrl;
    @SerializedName("thumb_rate")
    @Expose
    public Integer thumbRate;
    @SerializedName("difficulty")
    @Expose
    public Integer difficulty;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("gpx_url")
    @Expose
    public String gpxUrl;
    @SerializedName("surface_apshpalt")
    @Expose
    public Double surfaceApshpalt;
    @SerializedName("surface_gravel")
    @Expose
    public Double surfaceGravel;
    @SerializedName("surface_forest")
    @Expose
    public Double surfaceForest;
    @SerializedName("surface_singletrack")
    @Expose
    public Double surfaceSingletrack;
    @SerializedName("audio_file_url")
    @Expose
    public String audioFileUrl;
    /**
     * Stays null when the key is absent; saveRouteList then stores the route without POIs.
     */
    @SerializedName("poi_list")
    @Expose
    public List<Poi> poiList = null;
    @SerializedName("photo_urls")
    @Expose
    public List<String> photoUrls = null;
    @SerializedName("price")
    @Expose
    public String priceAmount;
    @SerializedName("price_currency")
    @Expose
    public String priceCurrency;
    @SerializedName("purchase_cart_link")
    @Expose
    public String purchaseCartLink;
    @SerializedName("share_url")
    @Expose
    public String shareUrl;
    @SerializedName("download_data_size")
    @Expose
    public Long downloadDataSize;
    @SerializedName("position")
    @Expose
    public Integer position;

    private static final String TAG = "Route";

    /**
     * Route order follows the order of the list. An empty list still opens and executes the media
     * transaction, then passes an empty list to RouteDao and to the repository reset.
     */
    public static void saveRouteList(List<RouteResponse> routeResponses) {
        List<RouteModel> routeList = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        // Every media call in the loop runs inside this transaction; it is executed only after all
        // routes are built, and the route write comes after it.
        mediaDao.startSingleTransaction();
        // Order is a 1-based position taken from the server's list order, so the third response
        // gets order 3 whatever its position field holds.
        int order = 1;
        for (RouteResponse route : routeResponses) {
            Log.d(TAG, "Got from server route ID == " + route.routeId);
            RouteModel routeModel = new RouteModel();
            routeModel.order = order++;
            routeModel.routeId = route.routeId;
            routeModel.name = route.name;
            routeModel.shareUrl = route.shareUrl;
            routeModel.thumbRate = route.thumbRate;
            routeModel.distance = route.distance;
            routeModel.startLat = route.startLat;
            routeModel.startLng = route.startLng;
            routeModel.duration = route.time;
            routeModel.travelType = route.travelType;
            routeModel.difficulty = route.difficulty;
            routeModel.description = route.description;
            routeModel.downloadDataSize = route.downloadDataSize;
            // Each surface share is set under its own RouteModel key, with the value passed as
            // received, including null.
            routeModel.setSurface(RouteModel.SURF_ASPHALT, route.surfaceApshpalt);
            routeModel.setSurface(RouteModel.SURF_GRAVEL, route.surfaceGravel);
            routeModel.setSurface(RouteModel.SURF_FOREST, route.surfaceForest);
            routeModel.setSurface(RouteModel.SURF_SINGLETRACK, route.surfaceSingletrack);
            // The GPX URL goes through the builder with file type "gpx", while audio, thumbnail
            // and photos are added by plain URL; each call yields the resource ID stored on the
            // model.
            routeModel.gpxResId = mediaDao.create(new MediaModel.Builder()
                    .addFile(route.gpxUrl, "gpx").build());
            routeModel.audioResId = mediaDao.add(route.audioFileUrl);
            routeModel.thumbResId = mediaDao.add(route.thumbUrl);
            routeModel.setPhotoResIds(mediaDao.addListFromUrls(route.photoUrls));
            routeModel.price = CurrencyAmount.fromStrings(route.priceAmount, route.priceCurrency);
            String cartLink = route.purchaseCartLink;
            // A missing link stays null instead of being passed to Uri.parse.
            routeModel.purchaseCartLink = cartLink != null ? Uri.parse(cartLink) : null;
            routeModel.cityId = route.cityId;
            // POI order restarts at 1 for every route, so a route's first poi_list entry is linked
            // with order 1 alongside its ID and geofence radius.
            int poiOrder = 1;
            if (route.poiList != null) {
                for (Poi poi : route.poiList) {
                    routeModel.addRP(poi.poiId, poi.geofenceRadius, poiOrder++);
                }
            }
            routeList.add(routeModel);
        }
        mediaDao.executeTransaction();
        RouteDao routeDao = new RouteDao();
        routeDao.create(routeList);
        App.getInstance().resetLockablePoisRepo(routeList);
    }

    private static CurrencyAmount priceFromString(String price) {
        return null;
    }

    public class Poi {
        @SerializedName("poi_id")
        @Expose
        public Integer poiId;

        @SerializedName("geofence_radius")
        @Expose
        public Integer geofenceRadius;

        private int routeId = -1;

        public void setRouteId(int routeId) {
            this.routeId = routeId;
        }
        /**
         * Returns -1 and logs that the POI-route relation can't be saved when no route was set, so
         * a caller receiving -1 has no route to link.
         */
        public int getRouteId() {
            if (routeId == -1)
                Log.d(TAG, "POI to Route relation cant be saved because RouteID is not set");

            return routeId;
        }
    }
}
