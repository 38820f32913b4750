package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.google.firebase.firestore.GeoPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * The place of an event, read from the Firestore document EventModel.placeRef points at.
 */
public class EventPlaceModel extends BaseFirebaseModel {

    private String name = "";
    private String address = "";
    private GeoPoint coordinates;

    public EventPlaceModel() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GeoPoint getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(GeoPoint coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Null when the place has no coordinates.
     */
    public LatLng getLatLng() {
        if (coordinates == null) return null;
        return new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
    }
}
