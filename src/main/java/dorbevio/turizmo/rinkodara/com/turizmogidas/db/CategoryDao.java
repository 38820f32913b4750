package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores POI categories. Rows are found by the server's category id (cat_id); each names the
 * main type it belongs to (cat_type).
 */
public class CategoryDao extends Dao<CategoryModel> {
    private static String TAG = "CategoryDao";

    private static final String[] COLUMNS = {
            DbHelper.cat_id,
            DbHelper.cat_name,
            DbHelper.cat_icon_name,
            DbHelper.cat_thumb_res_id,
            DbHelper.cat_type
    };

    public CategoryDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_POI_CATS;
    }

    @Override
    public String getIdField() {
        return DbHelper.cat_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * The main type of this category, or null when the category is unknown.
     */
    public String getTypeByCategory(int catId) {
        CategoryModel cat = get(catId);
        return cat == null ? null : cat.getType();
    }

    /**
     * The categories of one main type; a null type gives every category.
     */
    public List<CategoryModel> getByType(String type) {
        if (type == null) return getAll();
        List<CategoryModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().query(getTable(), getColumns(), DbHelper.cat_type + "=?", new String[]{type},
                    null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursorToEntity(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "getByType() ERROR: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * The category ids of one main type, in table order.
     */
    public ArrayList<Integer> getCatIdsByType(String type) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (CategoryModel cat : getByType(type)) {
            ids.add(cat.getId());
        }
        return ids;
    }

    /**
     * Every category id in use: those of the category table and those POIs refer to, so a filter
     * over all of them keeps every POI.
     */
    public ArrayList<Integer> getAllCatIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT " + DbHelper.cat_id + " FROM " + DbHelper.T_POI_CATS
                    + " UNION SELECT " + DbHelper.pois_cat_id + " FROM " + DbHelper.T_POIS
                    + " WHERE " + DbHelper.pois_cat_id + " IS NOT NULL", null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllCatIds() ERROR: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return ids;
    }

    @Override
    protected CategoryModel cursorToEntity(Cursor cursor) {
        return new CategoryModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getInt(3), cursor.getString(4));
    }

    @Override
    protected ContentValues entityToContentValues(CategoryModel entry) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.cat_id, entry.getId());
        values.put(DbHelper.cat_name, entry.getName());
        values.put(DbHelper.cat_icon_name, entry.getIconName());
        values.put(DbHelper.cat_thumb_res_id, entry.getThumbResId());
        values.put(DbHelper.cat_type, entry.getType());
        return values;
    }
}
