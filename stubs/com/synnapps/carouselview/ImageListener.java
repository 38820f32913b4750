// Stand-in for the carouselview library's com.synnapps.carouselview.ImageListener (not served here).
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
