package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.FirebaseFirestore;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's trip, kept in Firestore as the document users/{userId}/trips/{id}: a name and the
 * ids of its POIs in the order the user set. The document's fields are "name" and "poiListIds",
 * the names of this class's properties.
 */
public class MyTripModelFire extends BaseFirebaseModel {
    private static final String TAG = MyTripModelFire.class.getSimpleName();

    public static final String FIELD_NAME = "name";
    public static final String FIELD_POI_LIST_IDS = "poiListIds";

    private String name = "";
    private List<Integer> poiListIds = new ArrayList<>();

    public MyTripModelFire() {

    }

    public MyTripModelFire(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The live, mutable id list: changes to it (add, remove, swap) are what save() writes.
     */
    public List<Integer> getPoiListIds() {
        return poiListIds;
    }

    /**
     * Keeps a mutable copy of the list.
     */
    public void setPoiListIds(List<Integer> ids) {
        poiListIds = new ArrayList<>();
        if (ids == null) return;
        for (Integer id : ids) {
            if (id != null) poiListIds.add(id);
        }
    }

    @Exclude
    public int getPoiCount() {
        return poiListIds.size();
    }

    /**
     * The POI at this position of the trip, read from the database, numbered position + 1; null
     * when the position is out of range or the POI is not in the database.
     */
    public PoiModel2 getPoiBySequence(int position) {
        if (position < 0 || position >= poiListIds.size()) return null;
        PoiModel2 poi = new PoiDao().get(poiListIds.get(position));
        if (poi != null) poi.setSequenceInList(position + 1);
        return poi;
    }

    /**
     * The trip's POIs in trip order, one entry per id, so positions match getPoiListIds(). An id
     * missing from the database gives a null entry.
     */
    @Exclude
    public List<PoiModel2> getPoiList() {
        Map<Integer, PoiModel2> byId = new HashMap<>();
        int[] ids = new int[poiListIds.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = poiListIds.get(i);
        for (PoiModel2 poi : new PoiDao().getByIds(ids)) {
            byId.put(poi.getId(), poi);
        }
        List<PoiModel2> list = new ArrayList<>();
        for (int i = 0; i < poiListIds.size(); i++) {
            PoiModel2 poi = byId.get(poiListIds.get(i));
            if (poi != null) poi.setSequenceInList(i + 1);
            list.add(poi);
        }
        return list;
    }

    public void removePoiByPosition(int position) {
        if (position < 0 || position >= poiListIds.size()) {
            Log.e(TAG, "removePoiByPosition(): no such position " + position);
            return;
        }
        poiListIds.remove(position);
    }

    /**
     * Writes the trip to users/{userId}/trips/{id}. A trip without an id gets a new document, and
     * its id is kept.
     */
    public void save() {
        CollectionReference trips = FirebaseFirestore.getInstance()
                .collection("users").document(String.valueOf(App.user.getUserId()))
                .collection("trips");
        DocumentReference doc = getId() == null ? trips.document() : trips.document(getId());
        setId(doc.getId());

        Map<String, Object> data = new HashMap<>();
        data.put(FIELD_NAME, name);
        data.put(FIELD_POI_LIST_IDS, new ArrayList<>(poiListIds));
        Log.d(TAG, "save() trip " + getId() + ": " + data);
        doc.set(data);
    }
}
