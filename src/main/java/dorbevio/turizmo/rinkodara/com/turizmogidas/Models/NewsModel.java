/*
 * Holds one news item read from Firestore: a title and text chosen for the user's language, a
 * photo path and a publish date. The language tag is fixed when the class loads, and the map
 * setters keep only that entry. The photo is returned as a full URL by adding a fixed site origin
 * in front of the path, and the date is formatted on demand with the device's default locale.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NewsModel extends BaseFirebaseModel {

    private static final String TAG = NewsModel.class.getSimpleName();
    /**
     * Read once, when the class loads, so App.user must already be set.
     */
    private static final String lang = App.user.getUserLangTag();

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private String name = "";
    private String photo = "";
    private String text = "";
    private Date publishDate;

    public NewsModel() {

    }

    /**
     * Becomes null when the map has no entry for the user's language.
     */
    public void setName(Map<String, String> hm) {
        this.name = hm.get(lang);
    }

    public void setText(Map<String, String> hm) {
        this.text = hm.get(lang);
    }

    public void setPhoto(String image) {
        Log.d(TAG, "setImage: " + image);
        this.photo = image;
    }

    /**
     * Despite its name, this stores the publish date. The model has no separate start date.
     */
    public void setDateStart(Date dateStart) {
        Log.d(TAG, "setDateStart()");
        this.publishDate = dateStart;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * Adds a fixed site origin in front of the stored path and logs the result on every call. An
     * empty path gives just the origin.
     */
    public String getPhoto() {
        Log.d(TAG, "getImageUrl: " + "https://www.tourist-guide.example" + photo);
        return "https://www.tourist-guide.example" + photo;
    }

    public String getPublishDate() {
        if (publishDate == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(publishDate);
    }

    /**
     * Creates a new formatter on each call using the default locale. Returns "" when no date is
     * set.
     */
    public String getPublishDateTime() {
        if (publishDate == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(publishDate);
    }

    public String getUrlSharable() {
        return "";
    }

    public String getUrlWeb() {
        return "http://www.delfi.lt";
    }

}
