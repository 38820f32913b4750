package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * The place of an event, as the event document holds it (EventModel.placeModel).
 */
public class EventPlaceModel extends BaseFirebaseModel {

    private String name = "";

    public EventPlaceModel() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
