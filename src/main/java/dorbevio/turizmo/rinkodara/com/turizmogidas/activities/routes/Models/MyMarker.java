package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import com.mapbox.mapboxsdk.annotations.Marker;

import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

/**
 * A route stop on the map: the Mapbox marker, the POI it stands for and its numbered icon, which
 * has a normal (0) and a selected (1) state.
 */
public class MyMarker {
    private static final String TAG = MyMarker.class.getSimpleName();
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;

    private final int poiId;
    private final Marker mbMarker;
    private final IconManager.MyIcon myIcon;

    public MyMarker(int poiId, Marker mbMarker, IconManager.MyIcon myIcon) {
        this.poiId = poiId;
        this.mbMarker = mbMarker;
        this.myIcon = myIcon;
    }

    public int getPoiId() {
        return poiId;
    }

    public Marker getMbMarker() {
        return mbMarker;
    }

    /**
     * Switches the marker's icon between the normal and the selected state.
     */
    public void setSelected(boolean selected) {
        if (myIcon != null && mbMarker != null) {
            mbMarker.setIcon(myIcon.getIcon(selected ? STATE_SELECTED : STATE_NORMAL));
        }
    }
}
