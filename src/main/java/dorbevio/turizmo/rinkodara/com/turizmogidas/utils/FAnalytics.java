/*
 * Static helpers that put parameters in a Bundle and log them as Firebase Analytics events: a
 * custom language event plus the standard view-item-list and view-item events, each also written
 * to the debug log.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports what the user opens and picks to Firebase Analytics.
 */
public class FAnalytics {
    private static final String TAG = FAnalytics.class.getSimpleName();
    private static final String EVENT_SELECT_LANGUAGE = "select_language";
    private static final String PARAM_LANGUAGE = "language";

    /**
     * Logs the custom event "select_language" with the chosen language under the parameter
     * "language".
     */
    public static void logSelectLanguage(Context context, String lang) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_LANGUAGE, lang);
        log(context, EVENT_SELECT_LANGUAGE, bundle);
    }

    /**
     * A list screen was opened (e.g. "Routes", "Pois", "Game Cities").
     */
    public static void logOpenList(Context context, String listName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, listName);
        // Uses Firebase's predefined event and parameter names for the list name.
        log(context, FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    /**
     * An item of a list was opened.
     */
    public static void logOpenListItem(Context context, String itemName, String listName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, listName);
        log(context, FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Gets the FirebaseAnalytics instance from the given context on every call rather than keeping
     * one.
     */
    private static void log(Context context, String event, Bundle bundle) {
        Log.d(TAG, event + " " + bundle);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
