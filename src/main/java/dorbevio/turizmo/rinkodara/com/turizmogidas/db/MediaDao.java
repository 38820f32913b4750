package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores media items. The media id is the row id, so create() returns the id to keep in the
 * *_res_id columns. A media item's files (URL, local path and language of each) are kept as a
 * JSON array in the urls column.
 */
public class MediaDao extends Dao<MediaModel> {
    private static String TAG = "MediaDao";

    private static final String JSON_URL = "url";
    private static final String JSON_LOCAL_PATH = "local_path";
    private static final String JSON_LANG = "lang";

    private static final String[] COLUMNS = {
            DbHelper.field_media_id,
            DbHelper.field_media_type,
            DbHelper.field_media_urls,
            DbHelper.field_media_cache_timestamp,
            DbHelper.field_media_is_cached,
            DbHelper.field_media_is_360
    };

    public MediaDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_MEDIA_CACHE;
    }

    @Override
    public String getIdField() {
        return DbHelper.field_media_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Stores a media item with one file at this URL and returns its new id; 0 (no media) for an
     * empty URL or a failed insert.
     */
    public int add(String url) {
        if (Utils.isEmpty(url)) return 0;
        return create(new MediaModel.Builder().addFile(url).build());
    }

    /**
     * One media item per non-empty URL, ids in the URLs' order. A null list gives an empty list.
     */
    public List<Integer> addListFromUrls(List<String> urls) {
        List<Integer> ids = new ArrayList<>();
        if (urls == null) return ids;
        for (String url : urls) {
            int id = add(url);
            if (id > 0) ids.add(id);
        }
        return ids;
    }

    @Override
    protected MediaModel cursorToEntity(Cursor cursor) {
        MediaModel.Builder builder = new MediaModel.Builder()
                .setId(cursor.getInt(0))
                .setType(cursor.getInt(1))
                .setCachedTimestamp(cursor.getLong(3))
                .setIs360(cursor.getInt(5) > 0);
        builder.addFiles(filesFromJson(cursor.getString(2)));
        return builder.build();
    }

    @Override
    protected ContentValues entityToContentValues(MediaModel entry) {
        ContentValues values = new ContentValues();
        // A new item (id 0) gets its id from SQLite.
        if (entry.getId() > 0) values.put(DbHelper.field_media_id, entry.getId());
        values.put(DbHelper.field_media_type, entry.getType());
        values.put(DbHelper.field_media_urls, filesToJson(entry.getFiles()));
        values.put(DbHelper.field_media_cache_timestamp, entry.getCacheTimestamp());
        values.put(DbHelper.field_media_is_cached, entry.isCached() ? 1 : 0);
        values.put(DbHelper.field_media_is_360, entry.is360() ? 1 : 0);
        return values;
    }

    private static String filesToJson(List<MediaFileModel> files) {
        JSONArray array = new JSONArray();
        try {
            for (MediaFileModel file : files) {
                JSONObject obj = new JSONObject();
                obj.put(JSON_URL, file.getExternalUrl());
                obj.put(JSON_LOCAL_PATH, file.getLocalPath());
                obj.put(JSON_LANG, file.getLang());
                array.put(obj);
            }
        } catch (JSONException e) {
            Log.e(TAG, "filesToJson() ERROR: " + e.getMessage());
        }
        return array.toString();
    }

    private static List<MediaFileModel> filesFromJson(String json) {
        List<MediaFileModel> files = new ArrayList<>();
        if (Utils.isEmpty(json)) return files;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                files.add(new MediaFileModel(
                        obj.isNull(JSON_URL) ? null : obj.getString(JSON_URL),
                        obj.isNull(JSON_LOCAL_PATH) ? null : obj.getString(JSON_LOCAL_PATH),
                        obj.isNull(JSON_LANG) ? null : obj.getString(JSON_LANG)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "filesFromJson() ERROR: " + e.getMessage());
        }
        return files;
    }
}
