package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.LanguageModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PlayerModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each project has different stuff, this one of those things
 */

public class FlavorConfigBase {
    public final static String TAG = FlavorConfigBase.class.getSimpleName();

    public static void startARLocationActivity(Context context, Integer poiId) {
        // The base flavor has no AR screen; calling this only logs an error.
        Log.e(TAG, "startARLocationActivity(): BAD ACTIVITY ISSUED!");
    }

    /**
     * @return full API url
     */
    public static String getAPIUrl() {
        return "https://www.tourguide.example/api"
                + "/operation-request_v4/";
    }

    /**
     * Unused; getAPIToken always returns the release token.
     */
    private static final String DEMO_API_TOKEN = "YOUR_DEMO_API_TOKEN";

    public static String getAPIToken() {
        Log.d(TAG, "getAPIToken() release");
        return "YOUR_API_TOKEN";
    }


    /**
     * Languages the app knows. The numbers are fixed ids paired with each code, and keys are
     * two-letter codes.
     */
    private static Map<String, Integer> AVAILABLE_LANGS = new HashMap<String, Integer>() {{
        put("lt", 1);
        put("en", 2);
        put("ru", 3);
        put("de", 4);
        put("lv", 5);
        put("pl", 6);
        put("it", 7);
    }};

    /**
     * Default lang
     */
    private static String DEFAULT_LANG = "lt";
    /**
     * @return list of languages the project includes
     */
    public static List<LanguageModel> getProjectLangs() {
        // languages, that project wants to include in it
        String[] projectLangs = BuildConfig.LANGS;
        List <LanguageModel> languageModels = new ArrayList<>();

        for (String lang : projectLangs) {
            Log.d(TAG, "lang: " + lang);
            if (AVAILABLE_LANGS.containsKey(lang)) {
                languageModels.add(new LanguageModel(lang));
            } else {
                Log.e(TAG, "ERROR: lang [" + lang + "] from BuildConfig.LANGS does not exist in ConstVal.LANGS");
            }
        }
        return languageModels;
    }

    public static String getDefaultLang() {
        return DEFAULT_LANG;
    }

    /**
     * OVERRIDE FOR CUSTOM LOGIC IN DERIVED CLASS
     */
    public static List<PlayerModel> getAudioPlayers() {
        // Null means no audio players, so callers must check for null.
        return null;
    }

    public static int getAudioApiView() {
        return 0;
    }

    public static void eventPlayAudio(MediaModel audio) {}

    public static Class<?> getAudioHardwareActivity() {
        return null;
    }

    /**
     * These switches turn on tabs in the POI list. They are mutable statics, so a flavor can
     * change them at startup.
     */
    public static boolean POIS_TAB_TRIPADVISOR = false;
    public static boolean POIS_TAB_THUMB_RATE = false;
    public static boolean POIS_TAB_AZ = true;
    public static boolean POIS_TAB_DISTANCE = true;

    /**
     * return intent of activity after opening a specific QrCode.
     *
     * @param context current application context
     * @return Intent to open the homeScreen from a QRCode
     */
    public static Intent getHomeActivityIntent(Context context) {
        Log.d(TAG, "getHomeActivityIntent");
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Map area limit, given as two corners: northwest at 56.32 N, 21.00 E and southeast at 53.76
     * N, 26.83 E.
     */
    public static LatLngBounds BASEMAP_BOUNDS = new LatLngBounds.Builder()
            .include(new LatLng(56.3215074, 20.9982446)) // Northwest
            .include(new LatLng(53.7612107, 26.829984)) // Southeast
            .build();
    public static boolean THUMBS_ALLOW_DISLIKE = true;

}
