/*
 * Maps rows of the POI table to PoiModel2 objects and back for the generic Dao base. Reads select
 * COLUMNS, whose last entry is a correlated subquery, so each model comes back with its category's
 * name without a separate lookup. Writes put the 23 stored columns and never the category name.
 * Photo, video and AR id lists each live in a single text column: entityToContentValues turns them
 * into strings with Utils.intArrayToString, and cursorToEntity parses them back with
 * Utils.stringToIntgerList.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Stores POIs. Each POI read also gets its category's name, looked up in the category table by
 * the same query.
 */
public class PoiDao extends Dao<PoiModel2> {
    private static String TAG = "PoiDao";

    /**
     * Position in this array is the column index cursorToEntity reads. The last entry is not a
     * column of the POI table but the name of the POI's category.
     */
    private static final String[] COLUMNS = {
            DbHelper.pois_poi_id,
            DbHelper.pois_city_id,
            DbHelper.pois_cat_id,
            DbHelper.pois_name,
            DbHelper.pois_description,
            DbHelper.pois_share_url,
            DbHelper.pois_lat,
            DbHelper.pois_lng,
            DbHelper.pois_alt,
            DbHelper.pois_visit_time,
            DbHelper.pois_thumb_rate,
            DbHelper.pois_user_thumb_vote,
            DbHelper.pois_download_data_size,
            DbHelper.pois_photos_res_id,
            DbHelper.pois_audio_res_id,
            DbHelper.pois_video_res_ids,
            DbHelper.pois_thumb_res_id,
            DbHelper.pois_ar_content_ids,
            DbHelper.pois_phone,
            DbHelper.pois_email,
            DbHelper.pois_tripadvisor_rate,
            DbHelper.pois_address,
            DbHelper.pois_url,
            "(SELECT c." + DbHelper.cat_name + " FROM " + DbHelper.T_POI_CATS + " c WHERE c." + DbHelper.cat_id
                    + " = " + DbHelper.T_POIS + "." + DbHelper.pois_cat_id + " LIMIT 1)"
    };

    public PoiDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_POIS;
    }

    @Override
    public String getIdField() {
        // The POI's own id, read at index 0 and written from getId(). It is put on every save, so
        // a stored POI keeps the id it came with.
        return DbHelper.pois_poi_id;
    }

    @Override
    protected String[] getColumns() {
        // Hands out the static array itself, so a caller that changed an entry would change every
        // later POI query.
        return COLUMNS;
    }

    @Override
    protected PoiModel2 cursorToEntity(Cursor cursor) {
        PoiModel2 p = new PoiModel2();
        // Indexes 0 to 22 follow the order of COLUMNS one to one, so moving a column there means
        // moving its read here.
        p.setId(cursor.getInt(0));
        p.cityId = cursor.getInt(1);
        p.catId = cursor.getInt(2);
        p.name = cursor.getString(3);
        p.description = cursor.getString(4);
        p.shareUrl = cursor.getString(5);
        p.lat = cursor.getDouble(6);
        // The pois_lng column fills the lon field, and entityToContentValues writes it back from
        // lon.
        p.lon = cursor.getDouble(7);
        p.altitude = cursor.getDouble(8);
        p.visitTime = cursor.getInt(9);
        p.thumbRate = cursor.getInt(10);
        // 0 means the user has not voted; only a cast vote (+1 or -1) is set.
        int vote = cursor.getInt(11);
        if (vote != 0) p.setUserThumbVote(vote);
        p.downloadDataSize = cursor.getLong(12);
        // The three id-list columns hold the string form that entityToContentValues writes with
        // Utils.intArrayToString, and they are parsed back into lists here.
        p.setPhotoResIds(Utils.stringToIntgerList(cursor.getString(13)));
        p.audioResId = cursor.getInt(14);
        p.setVideoResIds(Utils.stringToIntgerList(cursor.getString(15)));
        p.thumbResId = cursor.getInt(16);
        p.setArContentIds(Utils.stringToIntgerList(cursor.getString(17)));
        p.phone = cursor.getString(18);
        p.email = cursor.getString(19);
        // Read as a float, unlike the integer thumbRate at index 10.
        p.tripadvisorRate = cursor.getFloat(20);
        p.address = cursor.getString(21);
        p.url = cursor.getString(22);
        // Index 23 is the subquery from COLUMNS. When no category row has this POI's cat id, it
        // yields SQL NULL and the name comes back null.
        p.setCatName(cursor.getString(23));
        return p;
    }

    @Override
    protected ContentValues entityToContentValues(PoiModel2 entry) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.pois_poi_id, entry.getId());
        values.put(DbHelper.pois_city_id, entry.cityId);
        values.put(DbHelper.pois_cat_id, entry.catId);
        values.put(DbHelper.pois_name, entry.name);
        values.put(DbHelper.pois_description, entry.description);
        values.put(DbHelper.pois_share_url, entry.shareUrl);
        values.put(DbHelper.pois_lat, entry.lat);
        values.put(DbHelper.pois_lng, entry.lon);
        values.put(DbHelper.pois_alt, entry.altitude);
        values.put(DbHelper.pois_visit_time, entry.visitTime);
        values.put(DbHelper.pois_thumb_rate, entry.thumbRate);
        // A stored 0 is skipped by cursorToEntity, which then leaves the model's vote at its own
        // default.
        values.put(DbHelper.pois_user_thumb_vote, entry.getUserThumbVote());
        values.put(DbHelper.pois_download_data_size, entry.downloadDataSize);
        values.put(DbHelper.pois_photos_res_id, Utils.intArrayToString(entry.photoResIds));
        values.put(DbHelper.pois_audio_res_id, entry.audioResId);
        values.put(DbHelper.pois_video_res_ids, Utils.intArrayToString(entry.videoResIds));
        values.put(DbHelper.pois_thumb_res_id, entry.thumbResId);
        values.put(DbHelper.pois_ar_content_ids, Utils.intArrayToString(entry.arContentIds));
        values.put(DbHelper.pois_phone, entry.phone);
        values.put(DbHelper.pois_email, entry.email);
        values.put(DbHelper.pois_tripadvisor_rate, entry.tripadvisorRate);
        values.put(DbHelper.pois_address, entry.address);
        // The category name is left out because index 23 of COLUMNS is a subquery, not a column
        // this table can store.
        values.put(DbHelper.pois_url, entry.url);
        return values;
    }
}
