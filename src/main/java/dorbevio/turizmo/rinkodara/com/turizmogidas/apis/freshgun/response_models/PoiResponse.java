/*
 * Gson fills these fields from the server's JSON for one POI. savePoiList copies each POI's plain
 * fields into a PoiModel2 and turns its thumbnail, audio, photo, video and AR entries into rows
 * through a single MediaDao, keeping the returned row ids on the model. It then ends the media
 * transaction and hands all models to PoiDao in one call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one POI as sent by the server; savePoiList turns a list of these into stored
 * PoiModel2 rows, with their media and AR content.
 */
public class PoiResponse {
    private static final String TAG = "PoiResponse";

    @SerializedName("poi_id")
    @Expose
    public Integer poiId;
    @SerializedName("cat_id")
    @Expose
    public Integer catId;
    @SerializedName("city_id")
    @Expose
    public Integer cityId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("share_url")
    @Expose
    public String shareUrl;
    @SerializedName("lat")
    @Expose
    public Double lat;
    @SerializedName("lon")
    @Expose
    public Double lon;
    @SerializedName("altitude")
    @Expose
    public Double altitude;
    @SerializedName("visit_time")
    @Expose
    public Integer visitTime;
    @SerializedName("thumb_rate")
    @Expose
    public Integer thumbRate;
    @SerializedName("tripadvisor_rate")
    @Expose
    public Float tripadvisorRate;
    @SerializedName("download_data_size")
    @Expose
    public Long downloadDataSize;
    @SerializedName("thumb_url")
    @Expose
    public String thumbUrl;
    /**
     * One audio file per language.
     */
    @SerializedName("audio")
    @Expose
    public List<AudioEntry> audio;
    @SerializedName("photo_urls")
    @Expose
    public List<String> photoUrls;
    @SerializedName("video_urls")
    @Expose
    public List<String> videoUrls;
    @SerializedName("ar_content")
    @Expose
    public List<ARContentEntry> arContent;

    /**
     * The whole list goes to MediaModel.fromFreshgunApi, which yields at most one media item for
     * the POI.
     */
    public static class AudioEntry {
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("lang")
        @Expose
        public String lang;
    }

    /**
     * Each entry becomes one AR content row in saveARContent, with a media row for its mediaUrl.
     */
    public static class ARContentEntry {
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("media_url")
        @Expose
        public String mediaUrl;
        @SerializedName("lat")
        @Expose
        public Double lat;
        @SerializedName("lon")
        @Expose
        public Double lon;
        @SerializedName("altitude")
        @Expose
        public Double altitude;
    }

    /**
     * Media rows and AR rows are written in one transaction first, so each POI's ids exist before
     * the POIs are stored. Missing coordinates stay 0 (no location).
     */
    public static boolean savePoiList(List<PoiResponse> poiResponses) {
        List<PoiModel2> poiList = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        // All mediaDao.add/create calls and the AR inserts below run between this call and
        // executeTransaction, so the single MediaDao must be used for every one of them.
        mediaDao.startSingleTransaction();
        for (PoiResponse poi : poiResponses) {
            Log.d(TAG, "Got from server POI ID == " + poi.poiId);
            PoiModel2 model = new PoiModel2();
            // The server's poi_id becomes the stored POI id, so repeated syncs refer to the same
            // POI.
            model.setId(poi.poiId);
            model.catId = poi.catId;
            model.cityId = poi.cityId;
            model.name = poi.name;
            model.description = poi.description;
            model.address = poi.address;
            model.phone = poi.phone;
            model.email = poi.email;
            model.url = poi.url;
            model.shareUrl = poi.shareUrl;
            model.lat = poi.lat != null ? poi.lat : 0.0;
            model.lon = poi.lon != null ? poi.lon : 0.0;
            model.altitude = poi.altitude != null ? poi.altitude : 0.0;
            model.visitTime = poi.visitTime;
            model.thumbRate = poi.thumbRate;
            model.tripadvisorRate = poi.tripadvisorRate;
            // A missing size is stored as 0 rather than left null.
            model.downloadDataSize = poi.downloadDataSize != null ? poi.downloadDataSize : 0;
            // add returns 0 for an empty or null URL, so a thumbResId of 0 means the POI has no
            // thumbnail.
            model.thumbResId = mediaDao.add(poi.thumbUrl);
            MediaModel audioMedia = MediaModel.fromFreshgunApi(poi.audio);
            // When fromFreshgunApi gives no media item, audioResId is 0, the same "no media" value
            // that add uses.
            model.audioResId = audioMedia != null ? mediaDao.create(audioMedia) : 0;
            // Empty URLs and failed inserts are skipped, so a POI with photo URLs ["a", "", "b"]
            // keeps two ids; a null list gives none.
            model.setPhotoResIds(mediaDao.addListFromUrls(poi.photoUrls));
            model.setVideoResIds(mediaDao.addListFromUrls(poi.videoUrls));
            model.setArContentIds(saveARContent(poi.arContent, mediaDao));
            poiList.add(model);
        }
        mediaDao.executeTransaction();
        // The result comes from PoiDao.create alone; the media and AR rows were handed to
        // executeTransaction before it.
        return new PoiDao().create(poiList);
    }

    /**
     * Returns the new AR row ids in the entries' order, or an empty list for null entries; the ids
     * go to PoiModel2.setArContentIds.
     */
    private static List<Integer> saveARContent(List<ARContentEntry> entries, MediaDao mediaDao) {
        List<Integer> ids = new ArrayList<>();
        if (entries == null) return ids;
        for (ARContentEntry entry : entries) {
            ContentValues values = new ContentValues();
            values.put(DbHelper.ar_title, entry.title);
            values.put(DbHelper.ar_type, entry.type);
            // An empty mediaUrl stores media id 0, meaning the AR item has no media.
            values.put(DbHelper.ar_media_id, mediaDao.add(entry.mediaUrl));
            values.put(DbHelper.ar_lat, entry.lat != null ? entry.lat : 0.0);
            values.put(DbHelper.ar_lon, entry.lon != null ? entry.lon : 0.0);
            values.put(DbHelper.ar_altitude, entry.altitude != null ? entry.altitude : 0.0);
            // SQLiteDatabase.insert returns -1 on failure, so the id > 0 check below keeps only
            // rows that were written.
            long id = mediaDao.db().insert(DbHelper.T_AR_CONTENT, null, values);
            if (id > 0) ids.add((int) id);
        }
        return ids;
    }
}
