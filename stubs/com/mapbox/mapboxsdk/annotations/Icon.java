// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.Icon (the real SDK needs a native renderer).
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

/**
 * A marker image: a bitmap and the id it is known by.
 */
public class Icon {
    private final String id;
    private final Bitmap bitmap;

    Icon(String id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }
}
