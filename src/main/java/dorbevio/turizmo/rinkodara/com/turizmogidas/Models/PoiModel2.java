/*
 * Holds one point of interest: its text details, coordinates, category, ratings and the resource
 * ids of its thumbnail, audio, photos, videos and AR content. Media objects are resolved lazily
 * from those ids through MediaModel, MediaDao and ARContentModel, and each is cached in a field on
 * first access. getAllMedia gathers them into one null-free list for the MyObject contract. The
 * Location, the Mapbox LatLng and the distance to the user are likewise built from lat and lon on
 * demand and then kept, so the coordinates should be set before those getters are first called.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiModel2 extends MyObject {
    private static String TAG = "PoiModel2";

    private Integer poiId;
    public Integer catId, cityId;

    public Integer visitTime, thumbRate;

    public Float tripadvisorRate;
    public String shareUrl;

    public String name = null, description = null, address = null;
    public String phone = null, email = null, url = null;

    private ArrayList<String> photoUrls = null;

    private MediaModel audioMedia, thumbMedia;
    private List<MediaModel> photoMediaList, videoMediaList;
    private List<ARContentModel> arContentList;

    public String image = null, audioFileName = null;

    private String thumbUrl, audioFileUrl, viewUrl = null;

    public  Double lat = 0.0, lon = 0.0, altitude = 0.0;
    private ArrayList<String> imageList;
    private String mainCategoryName = null;
    /**
     * location is built lazily by getLocation; target is a single Location reused by every
     * getDistanceToUser(Location) call to hold this POI's coordinates.
     */
    private Location location, target = new Location("Target");

    private int geofenceRadiusInRoute, userThumbVote, markerId;
    /**
     * Last computed distance in metres, rounded; -1 until getDistanceToUser(Location) has computed
     * it once.
     */
    private Integer distanceToUser = -1;

    private String audioFileAnyUrl = null, thumbAnyUrl = null;
    private ArrayList<String> photoAnyUrls = null;
    private boolean loadedUserRate = false;
    private Boolean isUserFavorite = null;

    @Override
    public int getId() {
        return poiId;
    }

    public void setId(Integer poiId) {
        this.poiId = poiId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getName() {
        if (name == null) {return "";} else {return name;}
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getCatName() {
        if (mainCategoryName == null) {
            return "";
        } else {
            return mainCategoryName;
        }
    }

    public void setCatName(String catName) {
        if (catName == null) {
            this.mainCategoryName = "";
        } else {
            this.mainCategoryName = catName;
        }
    }

    public String getCatNameForCard() {
        return Utils.restrictStringLength(getCatName(), ConstVal.poi_card_cat_max_length);
    }

    public String getDescription() {
        if (description == null) {return "";} else {return description;}
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Created once and cached, so later changes to lat, lon or altitude are not reflected in the
     * returned object.
     */
    public Location getLocation() {
        if (location == null) {
            location = new Location("POI  " + getId());
            location.setLatitude(getLat());
            location.setLongitude(getLon());
            location.setAltitude(getAltitude());
        }
        return location;
    }

    public Integer getCatId() {
        return catId;
    }

    public double getAltitude() {
        return altitude;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    public Float getTripadvisorRate() {
        return tripadvisorRate;
    }

    /**
     * Counts the point as located only if neither coordinate is exactly zero, lat is at most 80
     * and lon is at least -80; for example lat 0, lon 25 gives false.
     */
    public boolean isLocation() {
        return getLat() != 0 && getLon() != 0 && getLat() <= 80.0 && getLon() >= -80.0;
    }

    /**
     * Defaults to false until setIsUserInTrips stores a value; that setter takes a Boolean, so
     * null can also be stored.
     */
    private Boolean isPoiInMytrips = false;
    public Boolean isPoiInMytrips() {
        Log.d(TAG, "isPoiInMytrips for poiId: " + getId() + ", " + isPoiInMytrips);
        return isPoiInMytrips;
    }

    public void setIsUserInTrips(Boolean isInTrips) {
        isPoiInMytrips = isInTrips;
    }

    public int getUserThumbVote() {
        return userThumbVote;
    }

    /**
     * Recomputes only when a user location is given and both coordinates are nonzero; otherwise it
     * returns the last stored value, which is -1 if none was ever computed. distanceTo yields
     * float metres that are rounded, so 1234.6 becomes 1235, and the result is also stored for the
     * no-argument getter.
     */
    public int getDistanceToUser(Location userLocation) {
        if (userLocation != null && getLat() != 0 && getLon() != 0) {
            target.setLatitude(getLat());
            target.setLongitude(getLon());
            distanceToUser = Math.round(userLocation.distanceTo(target));
        }
        return distanceToUser;
    }

    public Integer getDistanceToUser() {
        try {
            // Negative means never computed. That is reported as 0 (for sorting) but kept
            // negative, so getDistanceToUser(null) still tells it is unknown.
            if (distanceToUser >= 0) {
                return distanceToUser;
            } else {
                return 0;
            }
        } catch (Exception e) {
            Log.d(TAG, "using getDistanceToUser() without calling getDistanceToUser(Location locationTo) first");
            return 0;
        }
    }

    /**
     * Loads the thumbnail once, and only when thumbResId is positive; if byId gives null, the
     * lookup is repeated on the next call.
     */
    public MediaModel getThumbMedia() {
        if (thumbMedia == null && thumbResId > 0) {
            thumbMedia = MediaModel.byId(thumbResId);
        }
        return thumbMedia;
    }

    public MediaModel getAudioMedia() {
        if (audioMedia == null && getAudioResId() > 0) {
            audioMedia = MediaModel.byId(getAudioResId());
            Log.d(TAG, "getAudioMedia(): " + audioMedia);
        }
        return audioMedia;
    }

    /**
     * Fetched through MediaDao on the first call and cached; replacing photoResIds afterwards does
     * not refresh this list.
     */
    public List<MediaModel> getPhotoMediaList() {
        if (photoMediaList == null) {
            photoMediaList = getMediaDao().getByIds(photoResIds);
        }
        return photoMediaList;
    }

    /**
     * Created on first use by getMediaDao and shared by the photo and video lookups.
     */
    private MediaDao mediaDao = null;
    @Deprecated
    private MediaDao getMediaDao() {
        if (mediaDao == null) {
            mediaDao = new MediaDao();
        } return mediaDao;
    }

    /**
     * Prefers the first photo that is not 360 and falls back to the first one if every photo is
     * 360. For photos [360, flat A, flat B] the result is flat A; with no photos it returns null.
     */
    public MediaModel getFeaturedFotoMedia() {
        if (getPhotoMediaList() != null && getPhotoMediaList().size() != 0) {
            for (MediaModel mediaModel: getPhotoMediaList()) {
                if (!mediaModel.is360()) return mediaModel;
            } return getPhotoMediaList().get(0);
        } else return null;
    }

    /**
     * Same lazy caching as the photo list, keyed on videoResIds.
     */
    public List<MediaModel> getVideoMediaList() {
        Log.d(TAG, "getVideoMediaList() " + videoResIds);
        if (videoMediaList == null) {
            videoMediaList = getMediaDao().getByIds(getVideoResIds());
        }
        return videoMediaList;
    }

    /**
     * Built once from arContentIds via ARContentModel and cached for later calls.
     */
    public List<ARContentModel> getARContentList() {
        if (arContentList == null) {
            arContentList = ARContentModel.getContentList(getArContentIds());
        }
        Log.d(TAG, "getARContentList() for " + arContentIds + ", made list size: " + arContentList.size());
        return arContentList;
    }


    /**
     * Collects the thumbnail, audio, photos, videos and each AR item's media in that order.
     * Thumbnail, audio or an AR item's media can be null when absent, so the final removeAll
     * strips every null entry; duplicates are kept.
     */
    @Override
    public List<MediaModel> getAllMedia() {
        List<MediaModel> media = new ArrayList<>();
        media.add(getThumbMedia());
        media.add(getAudioMedia());
        media.addAll(getPhotoMediaList());
        media.addAll(getVideoMediaList());
        for (ARContentModel arContent: getARContentList()) {
            media.add(arContent.getMedia());
        }
        media.removeAll(Collections.singleton(null));
        return media;    }

    /**
     * Returns the same list as getAllMedia.
     */
    @Override
    public List<MediaModel> getBelongingMedia() {
        return getAllMedia();
    }

    private boolean isCached;
    @Deprecated
    public boolean isCached() {
        return isCached;
    }


    /**
     * Any value other than 1 or -1 is logged as an error but still stored.
     */
    public void setUserThumbVote(int userThumbVote) {
        if (userThumbVote != 1 && userThumbVote != -1) {
            Log.e(TAG, "setUserThumbVote() ERROR, WRONG VOTE PROVIDED: " + userThumbVote);
        } this.userThumbVote = userThumbVote;
    }

    public long getDownloadDataSize() {
        return downloadDataSize;
    }


    public int getAudioResId() {
        Log.d(TAG, "getAudioResId(): " + audioResId);
        return audioResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }


    public void setSequenceInList(int sequenceInList) {
        Log.d(TAG, "setSequenceInList(): " + sequenceInList);
        this.sequenceInList = sequenceInList;
    }

    public int getSequenceInList() {return sequenceInList;}

    public void setGeofenceRadiusInRoute(int geofenceRadiusInRoute) {
        this.geofenceRadiusInRoute = geofenceRadiusInRoute;
    }

    public Integer getGeofenceRadius() {
        return geofenceRadiusInRoute;
    }

    public Integer getVisitTime() {
        return visitTime;
    }

    public long downloadDataSize;

    public int
            audioResId = 0, thumbResId = 0;

    /**
     * Raw media and AR content ids that drive the lazy list getters above; they stay null until
     * set.
     */
    public int[]
            photoResIds = null, videoResIds = null, arContentIds = null;

    /**
     * Position of this POI within a list, -1 until setSequenceInList is called.
     */
    private int sequenceInList = -1;


    /**
     * Cached on the first getMapboxLatLng call like getLocation, so it keeps the coordinates held
     * at that moment.
     */
    private LatLng mapboxLatLng = null;
    public LatLng getMapboxLatLng() {
        if (mapboxLatLng == null) {
            mapboxLatLng = new LatLng(getLat(), getLon());
        } return mapboxLatLng;
    }

    public int[] getPhotoResIds() {
        return photoResIds;
    }

    public int[] getVideoResIds() {
        return videoResIds;
    }

    public int[] getArContentIds() {
        return arContentIds;
    }

    /**
     * Converts the boxed list into the int array used by the photo lookup; a photo list already
     * fetched keeps its old content.
     */
    public void setPhotoResIds(List<Integer> photoResIds) {
        this.photoResIds = Utils.IntegerToInt(photoResIds);
    }

    /**
     * The same conversion for video ids; an already built video list is not reset.
     */
    public void setVideoResIds(List<Integer> videoResIds) {
        this.videoResIds = Utils.IntegerToInt(videoResIds);
    }

    /**
     * The same conversion for AR content ids; an already built AR list is not reset.
     */
    public void setArContentIds(List<Integer> arContentIds) {
        this.arContentIds = Utils.IntegerToInt(arContentIds);
    }
}
