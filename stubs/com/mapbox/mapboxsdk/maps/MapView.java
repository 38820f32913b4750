// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapView (the real SDK needs a native renderer).
// A plain FrameLayout: its XML children show as usual, and no map is drawn.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one MapboxMap and hands it to getMapAsync callers on the main looper, once onCreate has run.
 */
public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private boolean created = false;
    private boolean destroyed = false;

    public MapView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mapboxMap = new MapboxMap(this);
    }

    public void setStyleUrl(String url) {
        mapboxMap.setStyle(url);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (created) {
            postReady();
        }
    }

    private void postReady() {
        post(() -> {
            if (destroyed) return;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (!pendingCallbacks.isEmpty()) {
            postReady();
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
