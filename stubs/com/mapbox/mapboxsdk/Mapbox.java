// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.Mapbox entry point (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * Holds the access token given at start.
 */
public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }

    public static String getAccessToken() {
        return instance != null ? instance.accessToken : null;
    }

    public static Context getApplicationContext() {
        return instance != null ? instance.context : null;
    }
}
