/*
 * Holds one event read from a Firestore document, with text fields chosen for the user's language,
 * start and end times, an image path, organiser details and a map location. Localised fields
 * arrive as maps keyed by language tag, and each setter keeps only the entry for the tag fixed
 * when the class loads. Dates are stored as Date objects and formatted on demand with the device's
 * default locale. The place position is kept as a Firestore GeoPoint and converted to a Mapbox
 * LatLng for maps. Events sort by start date.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.GeoPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class EventModel extends BaseFirebaseModel implements Comparable<EventModel>{

    private static final String TAG = EventModel.class.getSimpleName();
    /**
     * Read once, when the class is first initialised, so App.user must already be set by then. A
     * later change of the user's language does not affect the map setters.
     */
    private static final String lang = App.user.getUserLangTag();

    private static final String TIME_FORMAT = "HH:mm";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public static final String FIELD_ACTIVE_LANGS = "activeLangs";

    /**
     * These start as empty strings, but a map setter can still set them to null when the map has
     * no entry for the user's language.
     */
    private String name = "";
    private String description = "";
    private String categoryName = "";
    private String urlSharable = "";
    private String urlFacebook= "";
    private String urlWeb= "";
    public boolean recommended;
    public GeoPoint placeCoordinates = null;
    public String image = "";
    public String orgEmail = "";
    /**
     * Starts as null, unlike the other strings. Once setOrgName runs it is never null, because
     * that setter turns a missing entry into "".
     */
    public String orgName = null;
    public String orgPhone = "";
    public Long eventId;
    public DocumentReference placeRef;
    public EventPlaceModel placeModel;

    public DocumentReference categoryRef;

    private Date dateStart;
    private Date dateEnd;

    public EventPlaceModel getPlaceModel(){
        return placeModel;
    }

    public EventModel() {

    }

    /**
     * Keeps only the value for the user's language tag. For example, with lang "lt" and the map
     * {"en": "Fair"}, name becomes null.
     */
    public void setName(Map<String, String> hm) {
        this.name = hm.get(lang);
    }

    public void setOrgName(Map<String, String> hm) {
        // Looks the key up twice and stores "" when there is no entry for the language.
        this.orgName = hm.get(lang) == null ? "" : hm.get(lang);
    }

    public void setDescription(Map<String, String> hm) {
        this.description = hm.get(lang);
    }

    public void setCategoryName(Map<String, String> hm) {
        this.categoryName = hm.get(lang);
    }

    public void setUrlSharable(Map<String, String> hm) {
        this.urlSharable = hm.get(lang);
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPlaceCoordinates(GeoPoint placeCoordinates) {
        this.placeCoordinates = placeCoordinates;
    }

    public String getDateStart() {
        return getStartDate();
    }

    public boolean hasDateStart() {
        if (dateStart != null) return true;
        return false;
    }

    public String getStartDate() {
        if (dateStart == null) return "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(dateStart);
    }

    public String getStartTime() {
        if (dateStart == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(dateStart);
    }

    /**
     * Builds a new formatter on each call, so no SimpleDateFormat instance is shared between
     * threads. Returns "" when no start is set.
     */
    public String getStartDateTime() {
        if (dateStart == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(dateStart);
    }

    public String getEndDateTime() {
        if (dateEnd == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(dateEnd);
    }

    public String getEndTime() {
        if (dateEnd == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(dateEnd);
    }

    /**
     * Returns a new Calendar set to midnight of the start day in the default time zone, so callers
     * may change it freely. It is useful for grouping events by day. Returns null when there is no
     * start date.
     */
    public Calendar getStartDateCalendar() {
        if (dateStart == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStart);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUrlSharable() {
        return urlSharable;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    /**
     * Orders events by ascending start time, so sorting a list puts the earliest event first;
     * events without a start date go last.
     */
    @Override
    public int compareTo(EventModel object) {
        if (this.dateStart == null) return object.dateStart == null ? 0 : 1;
        if (object.dateStart == null) return -1;
        return this.dateStart.compareTo(object.dateStart);
    }

    /**
     * Adds a fixed site origin in front of the stored image path and logs the result on every
     * call. An empty image gives just the origin.
     */
    public String getImageUrl() {
        Log.d(TAG, "getImageUrl: " + "https://www.tourist-guide.example" + image);
        return "https://www.tourist-guide.example" + image; }

    public GeoPoint getPlaceCoordinates() {return placeCoordinates;}

    /**
     * Builds a new LatLng on each call from the GeoPoint's latitude and longitude. Returns null
     * when no coordinates were set.
     */
    public LatLng getPlaceLatLng() {
        return placeCoordinates != null ?
                new LatLng(placeCoordinates.getLatitude(), placeCoordinates.getLongitude()) : null;
    }
}
