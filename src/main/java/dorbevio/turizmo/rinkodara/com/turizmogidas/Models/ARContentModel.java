package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.Dao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One AR content item of a POI (a row of the AR content table): a title, a type and the media
 * shown, placed at a location.
 */
public class ARContentModel extends MyObject {
    private static final String TAG = ARContentModel.class.getSimpleName();

    private static final String[] COLUMNS = {
            DbHelper.ar_id,
            DbHelper.ar_title,
            DbHelper.ar_type,
            DbHelper.ar_media_id,
            DbHelper.ar_lat,
            DbHelper.ar_lon,
            DbHelper.ar_altitude
    };

    private int id;
    private int mediaId;
    private MediaModel media;

    public ARContentModel(int id, String title, String type, int mediaId, double lat, double lon, double altitude) {
        this.id = id;
        this.mediaId = mediaId;
    }

    /**
     * The AR items with these ids, in table order. Never null: no ids (or null) give an empty list.
     */
    public static List<ARContentModel> getContentList(int[] ids) {
        List<ARContentModel> list = new ArrayList<>();
        if (ids == null || ids.length == 0) return list;
        Cursor cursor = null;
        try {
            cursor = DbHelper.getDb().query(DbHelper.T_AR_CONTENT, COLUMNS,
                    DbHelper.ar_id + " IN " + Dao.intsToQueryArg(ids), null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(new ARContentModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6)));
            }
        } catch (Exception e) {
            Log.e(TAG, "getContentList() ERROR: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Read from the database on first use; null when the item has no media.
     */
    public MediaModel getMedia() {
        if (media == null && mediaId > 0) {
            media = MediaModel.byId(mediaId);
        }
        return media;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> list = new ArrayList<>();
        list.add(getMedia());
        list.removeAll(Collections.singleton(null));
        return list;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }
}
