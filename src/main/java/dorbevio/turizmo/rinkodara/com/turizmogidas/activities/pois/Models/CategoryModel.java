/*
 * Holds a POI category's fixed values and exposes its thumbnail as media for the MyObject methods.
 * The thumbnail is looked up lazily from thumbResId through MediaModel.byId and cached. Both media
 * lists hold that one item, or are empty when there is none.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A POI category: its server id, name, icon name, thumbnail and the main type ("poi",
 * "feeding", ...) it belongs to.
 */
public class CategoryModel extends MyObject {

    private int catId;
    private String name;
    private String iconName;
    private int thumbResId;
    private String type;
    private MediaModel thumbMedia;

    public CategoryModel(int catId, String name, String iconName, int thumbResId, String type) {
        this.catId = catId;
        this.name = name;
        this.iconName = iconName;
        this.thumbResId = thumbResId;
        this.type = type;
    }

    /**
     * The category's server id (cat_id), the id POIs refer to.
     */
    @Override
    public int getId() {
        return catId;
    }

    public String getName() {
        // A null name reads as an empty string, so callers never get null here.
        return name == null ? "" : name;
    }

    public String getIconName() {
        return iconName;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public String getType() {
        return type;
    }

    public MediaModel getThumbMedia() {
        // A thumbResId of 0 or below means no thumbnail. A null lookup result is not cached, so
        // the lookup runs again on the next call.
        if (thumbMedia == null && thumbResId > 0) {
            thumbMedia = MediaModel.byId(thumbResId);
        }
        return thumbMedia;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        media.add(getThumbMedia());
        // Drops the null added when there is no thumbnail, so the list is empty rather than
        // holding null.
        media.removeAll(Collections.singleton(null));
        return media;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }
}
