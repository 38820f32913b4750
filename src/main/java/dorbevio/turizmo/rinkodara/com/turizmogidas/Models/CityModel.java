/*
 * Holds a city's id, name and photo media id, and loads the photo's MediaModel only when first
 * asked for it. That photo is the only media the city reports, both as its own and as all of its
 * media.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A city (game region) with its name and photo.
 */
public class CityModel extends MyObject {

    private int cityId;
    private String name;
    /**
     * Media row id passed to MediaModel.byId; 0 or less means the city has no photo.
     */
    private int photoResId;
    private MediaModel photoMedia;

    public CityModel(int cityId, String name, int photoResId) {
        this.cityId = cityId;
        this.name = name;
        this.photoResId = photoResId;
    }

    @Override
    public int getId() {
        return cityId;
    }

    public String getName() {
        // A null name is returned as "", so callers never get null.
        return name == null ? "" : name;
    }

    public int getPhotoResId() {
        return photoResId;
    }

    /**
     * Read from the database on first use; null when the city has no photo.
     */
    public MediaModel getPhotoMedia() {
        // If byId returns null, photoMedia stays null and the next call queries again.
        if (photoMedia == null && photoResId > 0) {
            photoMedia = MediaModel.byId(photoResId);
        }
        return photoMedia;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        media.add(getPhotoMedia());
        // Without a photo this leaves an empty list rather than a list holding null.
        media.removeAll(Collections.singleton(null));
        return media;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }
}
