/*
 * Holds one route: its descriptive fields, start point, difficulty, surface mix, price, and the
 * resource ids of its GPX track, audio, thumbnail and photos. The POIs along the route are
 * attached in two forms: route–POI link records collected through addRP, and a full PoiModel2 list
 * given by setPoiList. Media gathering, map bounds and cache removal all walk that POI list, so it
 * must be set first. The route's own media are resolved lazily from the ids through MediaModel and
 * MediaDao and then cached. deleteCache removes every cached file for the route and its POIs, then
 * saves the uncached state through RouteDao.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteModel  extends MyObject {
    private static String TAG = "RouteModel";

    public String name;

    public Integer difficulty = 0; // 0 - none, 1- easy, 2- moderate, 3- hard
    /**
     * Keys for the surfaces map used by setSurface and getSurface.
     */
    public static int SURF_ASPHALT =1;
    public static int SURF_GRAVEL =2;
    public static int SURF_FOREST=3;
    public static int SURF_SINGLETRACK=4;
    private Double surfaceApshpalt=0.0, surfaceGravel=0.0, surfaceForest =0.0, surfaceSingletrack =0.0;
    private String thumbUrl;
    private String audioFileUrl;

    private MediaModel thumbMedia;
    private MediaModel audioMedia;

    private List<String> photo_urls = null;
    private List<MediaModel> photoMediaList;
    private List<RoutesPoiModel> rpList = new ArrayList<>();
    private int routeRate = 0;
    public String travelType;
    private int text1 = 0;
    private boolean isFavorite;
    /**
     * Maps surface type to its share of the route; setSurface stores only values above 0 and at
     * most 1.
     */
    private Map<Integer, Double> surfaces = new HashMap<Integer, Double>();


    public String getDescription() {
        return description;
    }

    /**
     * Silently ignores null, zero, negative and above-1 proportions: 0.3 is stored, but 1.2 or 0
     * leaves any earlier value for that type unchanged.
     */
    public void setSurface(int surfaceType, Double surfaceProportion) {
        if (surfaceProportion == null || surfaceProportion <= 0 || surfaceProportion > 1) {}
        else {surfaces.put(surfaceType, surfaceProportion);}
    }

    /**
     * Returns 0.0 for a type never set, so callers cannot tell an unset surface from a missing
     * one.
     */
    public double getSurface(int surfaceType) {
            if (surfaces.containsKey(surfaceType) && surfaces.get(surfaceType) != null && surfaces.get(surfaceType) > 0 && surfaces.get(surfaceType) <= 1) {
            return surfaces.get(surfaceType);
        }
        return 0.0;
    }

    /**
     * Converts the share to a rounded percentage: 0.456 gives 45.6, which rounds to 46 and is
     * shown as "46 %"; an unset type shows "0 %".
     */
    public String getSurfaceStr(int surfaceType) {
        return String.valueOf((int) Math.round(getSurface(surfaceType)*100))+" %";
    }

    /**
     * True once any surface has been set, since setSurface rejects values that are not above zero.
     */
    public boolean isSurfaceInfo() {
        for (Map.Entry<Integer, Double> entry: surfaces.entrySet()) {
            if (entry.getValue() > 0) return true;
        } return false;
    }

    public int getRouteRate() {
        return routeRate;
    }


    @Override
    public int getId() {
        return routeId;
    }


    public int
            audioResId, gpxResId, thumbResId;
    public Long downloadDataSize;
    public String gpxUrl;

    public int[] photosResIds;

    public Integer routeId, thumbRate, cityId;
    public String
            description,
            shareUrl;

    public CurrencyAmount price;
    public boolean isCached;
    public Integer duration;
    public Double startLat, startLng;
    public Integer distance;


    public Uri purchaseCartLink;



    public int order;


    public int getOrder() {
        return order;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public int getText1() {
        return text1;
    }


    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean userFavorite) {
        isFavorite = userFavorite;
    }

    public double getStartLng() {
        return startLng;
    }

    /**
     * Builds a new Location on each call from startLat and startLng, with no altitude set.
     */
    public Location getStartLocation() {
        Location startLocation = new Location("start");
        startLocation.setLongitude(getStartLng());
        startLocation.setLatitude(getStartLat());
        return startLocation;
    }

    /**
     * Defaults to -55 until a setter runs; getDistanceToUser returns it widened to double.
     */
    private Integer distanceToUser = -55;
    public void setDistanceToUser(Integer distanceToUser) {
        this.distanceToUser = distanceToUser;
    }
    /**
     * Rounds to the nearest whole number before storing, so 812.5 becomes 813 and 812.4 becomes
     * 812.
     */
    public void setDistanceToUser(Double distanceToUser) {
        setDistanceToUser((int) Math.round(distanceToUser));
    }
    public double getDistanceToUser() {
        return distanceToUser;
    }

    public Integer getDistance() {
        return distance;
    }
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Gathers the media of the route and every POI first, then removes their cached copies, marks
     * the route uncached and persists it with RouteDao so the stored flag matches. Requires the
     * POI list to be set, because getAllMedia loops over it.
     */
    public void deleteCache() {
        Log.d(TAG, "deleteCache()");

        CacheController cacheController = new CacheController.Builder(getAllMedia())
                .build();
        cacheController.removeCache();
        setIsCached(false);
        new RouteDao().update(this);
    }

    public boolean isCached() {
        return isCached;
    }

    public void setThumbRate(int thumbRate) {
        this.thumbRate = thumbRate;
    }

    public void setUserThumbVote(int userThumbVote) {
        this.userThumbVote = userThumbVote;
    }

    public int userThumbVote = 0;

    public Integer getThumbRate() {
        return thumbRate;
    }

    public double getStartLat() {
        return startLat;
    }

    public String getTravelType() {
        return travelType;
    }

    /**
     * Resolved lazily from gpxResId and cached, as are the audio and thumbnail media below; a
     * nonpositive id yields null.
     */
    private MediaModel gpxMedia;
    public MediaModel getGpxMedia() {
        if (gpxMedia == null && gpxResId > 0) {
            gpxMedia = MediaModel.byId(gpxResId);
        } return gpxMedia;
    }
    public MediaModel getAudioMedia() {
        if (audioMedia == null && audioResId > 0) {
            audioMedia = MediaModel.byId(audioResId);
        } return audioMedia;
    }

    public int getAudioResId() {
        return audioResId;
    }
    public int getGpxResId() {
        return gpxResId;
    }


    public MediaModel getThumbMedia() {
        if (thumbMedia == null && thumbResId > 0) {
            thumbMedia = MediaModel.byId(thumbResId);
        }
        return thumbMedia;
    }

    /**
     * Fetched once through a new MediaDao and cached; calling setPhotoResIds later does not
     * refresh it.
     */
    public List<MediaModel> getPhotosMedia() {
        if (photoMediaList == null) {
            photoMediaList = new MediaDao().getByIds(photosResIds);
        }
        return photoMediaList;
    }


    private ArrayList<String> imageList;
    private List<PoiModel2> poiList = null;
    private int activePoiId = 0;
    private boolean routeLoaded = false;

    /**
     * Returns null and logs an error when setPoiList was never called; callers that iterate the
     * result need the list to be set.
     */
    public List<PoiModel2> getPoiList() {
        List<PoiModel2> poiList = this.poiList;
        if (poiList == null) {
            Log.e(TAG, "Poi list not loaded for the route. Check if correct RouteDao method used/?");
            return null;
        } else return poiList;
    }

    /**
     * Starts from the route's own media and appends each POI's full media list in POI order. Only
     * nulls are removed, so media shared between POIs appears more than once.
     */
    @Override
    public List<MediaModel> getAllMedia() {
        List<MediaModel> media = getBelongingMedia();
        for (PoiModel2 poiModel: getPoiList()) {
            media.addAll(poiModel.getAllMedia());
        }
        media.removeAll(Collections.singleton(null));
        return media;
    }

    /**
     * Lists the GPX, audio, thumbnail and photos of the route alone, without POI media, and drops
     * nulls left by unset ids.
     */
    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        media.add(getGpxMedia());
        media.add(getAudioMedia());
        media.add(getThumbMedia());
        media.addAll(getPhotosMedia());
        media.removeAll(Collections.singleton(null));
        return media;
    }

    public int getDifficulty() {
        return difficulty;
    }
    /**
     * Maps difficulty to a string resource id; any value other than 1, 2 or 3, including the
     * default 0, gives the none label.
     */
    public int getDifficultyString() {
        switch (getDifficulty()) {
            case 1:
                return R.string.status_easy;
            case 2:
                return R.string.status_moderate;
            case 3:
                return R.string.status_hard;
            default:
                return R.string.status_none;
        }
    }
    /**
     * Same mapping to color resources, with black for any other value.
     */
    public int getDifficultyColor() {
        Log.d(TAG, "getDifficultyColor() for " + getDifficulty());
        switch (getDifficulty()) {
            case 1:
                return R.color.status_easy;
            case 2:
                return R.color.status_moderate;
            case 3:
                return R.color.status_hard;
            default:
                return R.color.black;
        }
    }

    private LatLng mapboxLatLng;
    /**
     * Stays null while either start coordinate is zero and is retried on later calls; once built
     * it is cached.
     */
    public LatLng getMapboxLatLng() {
        if (mapboxLatLng == null && getStartLat()!=0 && getStartLng()!=0) {
            mapboxLatLng = new LatLng(getStartLat(), getStartLng());
        } return mapboxLatLng;
    }

    /**
     * Includes every POI's Mapbox position; if build throws, the exception is printed and the
     * flavor's basemap bounds are returned instead.
     */
    public LatLngBounds getMapboxRouteBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (PoiModel2 poiModel: getPoiList()) {
            boundsBuilder.include(poiModel.getMapboxLatLng());
        } try {
            return boundsBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        } return FlavorConfig.BASEMAP_BOUNDS;
    }

    public void setIsCached(boolean isCached) {
        Log.d(TAG, "setIsCached: " + isCached);
        this.isCached = isCached;
    }
    public long getDataSizeKb() {
        return downloadDataSize;
    }
    public int getUserThumbVote() {
        return userThumbVote;
    }

    public void setPhotoResIds(List<Integer> photoResIds) {
        this.photosResIds = Utils.IntegerToInt(photoResIds);
    }

    /**
     * Appends a route–POI link tagged with this route's id, so routeId must be set first;
     * duplicates are not checked.
     */
    public void addRP(Integer poiId, Integer geofenceRadius, int order) {
        rpList.add(new RoutesPoiModel(getId(), poiId, order, geofenceRadius));
    }

    public List<RoutesPoiModel> getRPList() {
        return rpList;
    }

    public void setPoiList(List<PoiModel2> poiList) {
        this.poiList = poiList;
    }

}
