/*
 * Maps GameModel to and from the game table for the Dao base class and adds getByCity for one
 * city's games. cursorToEntity reads by position in COLUMNS, so the array order and indexes 0 to
 * 13 must change together. The order column constant has a trailing space, which is trimmed both
 * when sorting and when writing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;

import java.util.List;

/**
 * Stores games; a game's tasks are in the game task table (GameQuestionDao).
 */
public class GameDao extends Dao<GameModel> {
    private static String TAG = "GameDao";

    private static final String[] COLUMNS = {
            DbHelper.games_game_id,
            DbHelper.games_city_id,
            DbHelper.games_name,
            DbHelper.games_description,
            DbHelper.games_travel_type,
            DbHelper.games_start_lat,
            DbHelper.games_start_lng,
            DbHelper.games_order_nr,
            DbHelper.games_is_cached,
            DbHelper.games_photo_res_id,
            DbHelper.games_data_size,
            DbHelper.games_difficulty,
            DbHelper.games_duration,
            DbHelper.games_distance
    };

    public GameDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_GAMES;
    }

    @Override
    public String getIdField() {
        return DbHelper.games_game_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * The city's games in the server's order.
     */
    public List<GameModel> getByCity(int cityId) {
        // For cityId 5 the filter is the city column equal to 5, and rows are sorted by the
        // trimmed order column in ascending order; getWhere from the base class runs the query.
        return getWhere(DbHelper.games_city_id + "=" + cityId, DbHelper.games_order_nr.trim() + " ASC");
    }

    @Override
    protected GameModel cursorToEntity(Cursor cursor) {
        GameModel g = new GameModel();
        g.gameId = cursor.getInt(0);
        g.cityId = cursor.getInt(1);
        g.name = cursor.getString(2);
        g.description = cursor.getString(3);
        g.travelType = cursor.getString(4);
        g.startLat = cursor.getDouble(5);
        g.startLng = cursor.getDouble(6);
        g.orderNr = cursor.getInt(7);
        // isCached is written as 1 or 0, so any positive value reads back as true.
        g.isCached = cursor.getInt(8) > 0;
        g.photoResId = cursor.getInt(9);
        g.dataSize = cursor.getLong(10);
        g.difficulty = cursor.getInt(11);
        g.duration = cursor.getInt(12);
        g.distance = cursor.getInt(13);
        return g;
    }

    @Override
    protected ContentValues entityToContentValues(GameModel entry) {
        ContentValues values = new ContentValues();
        // The game id is written explicitly, so the stored key is the model's own id rather than
        // one assigned by SQLite.
        values.put(DbHelper.games_game_id, entry.gameId);
        values.put(DbHelper.games_city_id, entry.cityId);
        values.put(DbHelper.games_name, entry.name);
        values.put(DbHelper.games_description, entry.description);
        values.put(DbHelper.games_travel_type, entry.travelType);
        values.put(DbHelper.games_start_lat, entry.startLat);
        values.put(DbHelper.games_start_lng, entry.startLng);
        // The constant ends with a space; the column itself is order_nr.
        values.put(DbHelper.games_order_nr.trim(), entry.orderNr);
        // The boolean is kept as an integer and read back by the > 0 check in cursorToEntity.
        values.put(DbHelper.games_is_cached, entry.isCached ? 1 : 0);
        values.put(DbHelper.games_photo_res_id, entry.photoResId);
        values.put(DbHelper.games_data_size, entry.dataSize);
        values.put(DbHelper.games_difficulty, entry.difficulty);
        values.put(DbHelper.games_duration, entry.duration);
        values.put(DbHelper.games_distance, entry.distance);
        return values;
    }
}
