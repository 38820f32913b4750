package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * App settings kept as int values in their own SharedPreferences file. A value never stored reads
 * as its default: DB_VERSION defaults to the database version the app ships with.
 */
public class PreferencesManager {
    private static final String TAG = PreferencesManager.class.getSimpleName();

    private static final String PREFS_NAME = "app_settings";

    public static final String DB_VERSION = "DB_VERSION";
    /**
     * The schema version of res/raw/databasev2, the same as DbHelper's own default.
     */
    public static final int DEFAULT_DB_VERSION = 26;

    private static final Map<String, Integer> DEFAULTS = new HashMap<String, Integer>() {{
        put(DB_VERSION, DEFAULT_DB_VERSION);
    }};

    private static PreferencesManager instance;
    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    /**
     * The stored value, or the key's default (0 for a key without one).
     */
    public int getPrefValue(String key) {
        Integer def = DEFAULTS.get(key);
        return prefs.getInt(key, def == null ? 0 : def);
    }
}
