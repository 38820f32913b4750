package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.io.Serializable;

/**
 * The help block of a game task: a text, a photo and a POI the player can open. Passed to
 * HelpDialogFragment in its arguments, hence Serializable.
 */
public class GameHelpModel implements Serializable {

    private final String text;
    private final int photoResId;
    private final int poiId;
    private transient MediaModel photoMedia;

    /**
     * A null text becomes "", and null ids become 0 (none).
     */
    public GameHelpModel(String text, Integer photoResId, Integer poiId) {
        this.text = text == null ? "" : text;
        this.photoResId = photoResId == null ? 0 : photoResId;
        this.poiId = poiId == null ? 0 : poiId;
    }

    public String getText() {
        return text;
    }

    public int getPhotoResId() {
        return photoResId;
    }

    public int getPoiId() {
        return poiId;
    }

    /**
     * Read from the database on first use; null when the help has no photo.
     */
    public MediaModel getPhotoMedia() {
        if (photoMedia == null && photoResId > 0) {
            photoMedia = new MediaDao().get(photoResId);
        }
        return photoMedia;
    }

    /**
     * True when the help has something to open: a POI or a text.
     */
    public boolean isAnyHelp() {
        return poiId > 0 || !text.isEmpty();
    }
}
