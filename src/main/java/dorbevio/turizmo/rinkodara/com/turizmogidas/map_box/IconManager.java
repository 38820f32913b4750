/*
 * Builds round map marker bitmaps through a process-wide singleton and keeps them as Mapbox icons
 * in a normal and a larger selected size. getRouteIcon, getRoutePoiMyIcon and getPoiCategoryMyIcon
 * each call draw for both sizes on first request and store the pair: one pair for routes, one per
 * stop number, one per category id. Category markers look the category up through CategoryDao and
 * resolve its icon name to a drawable resource, falling back to the name's first letter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Map marker icons, drawn once and kept: round markers in a normal and a larger selected state.
 * A POI category's marker carries the category's icon (the drawable named by its icon_name, or
 * else its first letter); a route stop's marker carries its number in the route; a route's marker
 * is plain.
 */
public class IconManager {
    private static final String TAG = IconManager.class.getSimpleName();

    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;

    /**
     * Marker diameters in dp, turned into pixels by density in draw; on a density of 2 these give
     * 60 and 84 px bitmaps.
     */
    private static final int SIZE_NORMAL_DP = 30;
    private static final int SIZE_SELECTED_DP = 42;

    private static IconManager instance;

    private final Context context;
    private final IconFactory iconFactory;
    private final float density;
    /**
     * Cached icon pairs keyed by category id and by stop number; entries are added and never
     * removed.
     */
    private final SparseArray<MyIcon> categoryIcons = new SparseArray<>();
    private final SparseArray<MyIcon> routePoiIcons = new SparseArray<>();
    private MyIcon routeIcon;

    /**
     * The normal and selected icon of one kind of marker.
     */
    public static class MyIcon {
        private final Icon normal;
        private final Icon selected;

        public MyIcon(Icon normal, Icon selected) {
            this.normal = normal;
            this.selected = selected;
        }

        /**
         * @param state STATE_NORMAL (0) or STATE_SELECTED (1)
         */
        public Icon getIcon(int state) {
            return state == STATE_SELECTED ? selected : normal;
        }
    }

    private IconManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to
        // the activity that first asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.iconFactory = IconFactory.getInstance(this.context);
        this.density = this.context.getResources().getDisplayMetrics().density;
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their context
     * argument.
     */
    public static synchronized IconManager getInstance(Context context) {
        if (instance == null) {
            instance = new IconManager(context);
        }
        return instance;
    }

    public Icon getRouteIcon(int state) {
        if (routeIcon == null) {
            int color = ContextCompat.getColor(context, R.color.marker_route);
            routeIcon = new MyIcon(draw(SIZE_NORMAL_DP, color, null, null),
                    draw(SIZE_SELECTED_DP, color, null, null));
        }
        return routeIcon.getIcon(state);
    }

    /**
     * Numbered marker of a route stop, e.g. "3" for the third POI of the route.
     */
    public MyIcon getRoutePoiMyIcon(int sequenceInList) {
        // Cached per number, so each distinct stop number is drawn only once; the selected state
        // changes the colour as well as the size.
        MyIcon icon = routePoiIcons.get(sequenceInList);
        if (icon == null) {
            String text = String.valueOf(sequenceInList);
            icon = new MyIcon(
                    draw(SIZE_NORMAL_DP, ContextCompat.getColor(context, R.color.marker_poi), text, null),
                    draw(SIZE_SELECTED_DP, ContextCompat.getColor(context, R.color.marker_poi_selected), text, null));
            routePoiIcons.put(sequenceInList, icon);
        }
        return icon;
    }

    /**
     * @return null when the category is unknown or has no icon name, so its POIs get no marker
     */
    public MyIcon getPoiCategoryMyIcon(Integer catId) {
        if (catId == null) return null;
        MyIcon icon = categoryIcons.get(catId);
        if (icon != null) return icon;

        // A missing category or an empty icon name returns null before anything is cached, so such
        // a category is queried again on every call.
        CategoryModel category = new CategoryDao().get(catId);
        if (category == null || Utils.isEmpty(category.getIconName())) {
            Log.d(TAG, "no icon for category " + catId);
            return null;
        }
        // getIdentifier returns 0 when no drawable has that name; the letter is used only then,
        // and if the category name is empty too the marker is a plain circle.
        int drawableId = context.getResources().getIdentifier(category.getIconName(), "drawable",
                context.getPackageName());
        Drawable drawable = drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : null;
        String letter = drawable == null && !Utils.isEmpty(category.getName())
                ? category.getName().substring(0, 1).toUpperCase() : null;
        icon = new MyIcon(
                draw(SIZE_NORMAL_DP, ContextCompat.getColor(context, R.color.marker_poi), letter, drawable),
                draw(SIZE_SELECTED_DP, ContextCompat.getColor(context, R.color.marker_poi_selected), letter, drawable));
        categoryIcons.put(catId, icon);
        return icon;
    }

    /**
     * A filled circle with a white rim, and the text or the drawable in its middle.
     */
    private Icon draw(int sizeDp, int color, String text, Drawable drawable) {
        // Converts dp to px with a floor of 1 px; e.g. 42 dp at density 1.5 gives 63 px.
        int size = Math.max(1, Math.round(sizeDp * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float radius = size / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.marker_outline));
        // The outline colour fills the whole circle first and the marker colour is drawn over it
        // at 85% of the radius, leaving a rim; at 60 px the radius is 30 and the rim 4.5 px.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius * 0.85f, paint);

        if (drawable != null) {
            // A quarter of the size is cut from each side, so the icon fills the middle half; at
            // 60 px its bounds run from 15 to 45.
            int inset = Math.round(size * 0.25f);
            drawable.setBounds(inset, inset, size - inset, size - inset);
            drawable.draw(canvas);
        } else if (text != null) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(ContextCompat.getColor(context, R.color.marker_text));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(size * 0.45f);
            // ascent is negative and descent positive, so subtracting half their sum from the
            // centre puts the text's vertical middle on the circle's centre.
            float baseline = radius - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, radius, baseline, textPaint);
        }
        return iconFactory.fromBitmap(bitmap);
    }
}
