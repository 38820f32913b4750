/*
 * Maps CityModel to and from the city table for the Dao base class, which uses the table, key and
 * COLUMNS given here. cursorToEntity reads by position in COLUMNS, so the array and its indexes
 * must change together.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;

/**
 * Stores the cities (game regions).
 */
public class CityDao extends Dao<CityModel> {
    private static String TAG = "CityDao";

    private static final String[] COLUMNS = {
            DbHelper.cities_id,
            DbHelper.cities_name,
            DbHelper.cities_photo_res_id
    };

    public CityDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_CITIES;
    }

    @Override
    public String getIdField() {
        return DbHelper.cities_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected CityModel cursorToEntity(Cursor cursor) {
        // Positions 0, 1 and 2 are the id, the name and the photo media id, as in COLUMNS.
        return new CityModel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
    }

    @Override
    protected ContentValues entityToContentValues(CityModel entry) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.cities_id, entry.getId());
        values.put(DbHelper.cities_name, entry.getName());
        values.put(DbHelper.cities_photo_res_id, entry.getPhotoResId());
        return values;
    }
}
