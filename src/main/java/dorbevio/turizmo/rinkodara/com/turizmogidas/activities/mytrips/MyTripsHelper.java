/*
 * Gives the Firestore reference users/{userId}/trips for the user held in App.user, and attaches a
 * snapshot listener that mirrors that collection into a list the caller owns. On each snapshot the
 * list is cleared and refilled with one trip per document, each given its document id, and then
 * the callback runs. An error or a null snapshot leaves the list as it was and skips the callback.
 * The returned registration is the handle for removing the listener.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.util.Log;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;

import java.util.ArrayList;

/**
 * Keeps the logged-in user's trips in step with Firestore users/{userId}/trips.
 */
public class MyTripsHelper {
    private static final String TAG = MyTripsHelper.class.getSimpleName();

    public interface OnTripsUpdated {
        void onUpdate();
    }

    /**
     * Reads App.user on each call, so the path follows whichever user is set at that moment; the
     * numeric user id becomes the document name.
     */
    public static CollectionReference getTripsCollection() {
        return FirebaseFirestore.getInstance()
                .collection("users")
                .document(String.valueOf(App.user.getUserId()))
                .collection("trips");
    }

    /**
     * Listens to the user's trips. On every change tripList is refilled in place, each trip
     * carrying its document id, and then the callback runs.
     */
    public static ListenerRegistration registerTripsListener(ArrayList<MyTripModelFire> tripList, OnTripsUpdated callback) {
        Log.d(TAG, "registerTripsListener()");
        return getTripsCollection().addSnapshotListener((snapshot, e) -> {
            // Returning here keeps the last good trips in the list and does not call back.
            if (e != null || snapshot == null) {
                Log.d(TAG, "trips listener failed: " + e);
                return;
            }
            // Clearing and refilling the same object means anyone holding this list sees the new
            // contents without being handed a new list.
            tripList.clear();
            for (DocumentSnapshot document : snapshot.getDocuments()) {
                MyTripModelFire trip = document.toObject(MyTripModelFire.class);
                trip.setId(document.getId());
                tripList.add(trip);
            }
            Log.d(TAG, "trips updated: " + tripList.size());
            callback.onUpdate();
        });
    }
}
