/*
 * Builds a dialog from App.user's trip list, with one check box per trip that is checked when the
 * trip's POI id list holds the POI. It also has a name field and button that create a trip
 * starting with the POI. newInstance keeps the POI id in the arguments and the callback only in a
 * field. onStart subscribes to App.user trip updates under TAG so the boxes are rebuilt whenever
 * the list changes, and onStop drops that subscription. A toggle edits the trip's id list, saves
 * the trip and then reports through tellCallback whether any trip still holds the POI.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the logged-in user put a POI into their trips: one check box per trip (checked when the
 * POI is in it) and a field to add a new trip that gets the POI. Every change is saved to the
 * trip at once. Framework DialogFragment, shown with getFragmentManager().
 */
public class ChooseTravelDialogFragment extends DialogFragment {
    private static final String TAG = ChooseTravelDialogFragment.class.getSimpleName();
    private static final String ARG_POI_ID = "poiId";

    /**
     * Told after each change whether the POI is now in some trip or in none.
     */
    public interface addToMytripsCallback {
        void addedToSomeTrips();

        void removedFromAll();
    }

    private addToMytripsCallback callback;
    private int poiId;
    private LinearLayout tripListView;
    private View emptyView;

    /**
     * @param callback may be null
     */
    public static ChooseTravelDialogFragment newInstance(int poiId, addToMytripsCallback callback) {
        ChooseTravelDialogFragment dialog = new ChooseTravelDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POI_ID, poiId);
        dialog.setArguments(args);
        // The callback is not in the arguments, so a fragment the system re-creates has none, and
        // every use checks for null.
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        poiId = getArguments().getInt(ARG_POI_ID);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_travel, null);
        tripListView = view.findViewById(R.id.choose_travel_list);
        emptyView = view.findViewById(R.id.choose_travel_empty);
        EditText newTripName = view.findViewById(R.id.choose_travel_new_name);
        // Blank or whitespace-only names are ignored, and the field is cleared after a trip is
        // added.
        view.findViewById(R.id.choose_travel_add).setOnClickListener(v -> {
            String name = newTripName.getText().toString().trim();
            if (name.isEmpty()) return;
            addNewTrip(name);
            newTripName.setText("");
        });
        // Fills the boxes once from the current list, and the update listener refills them later.
        showTrips();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.core_choose_trip_title)
                .setView(view)
                .setPositiveButton(R.string.action_button_ok, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The trip list is refilled by the Firestore listener; the boxes follow it.
        App.user.addTripUpdatesListener(TAG, tripList -> showTrips());
    }

    @Override
    public void onStop() {
        // Removes the listener registered in onStart under the same TAG, so no refresh reaches a
        // stopped dialog.
        App.user.removeTripUpdateListener(TAG);
        super.onStop();
    }

    private List<MyTripModelFire> getTrips() {
        List<MyTripModelFire> trips = App.user.getTripList();
        return trips == null ? new ArrayList<>() : trips;
    }

    private void showTrips() {
        // Returns when the views have not been built yet.
        if (tripListView == null) return;
        tripListView.removeAllViews();
        List<MyTripModelFire> trips = getTrips();
        emptyView.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
        for (MyTripModelFire trip : trips) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(trip.getName());
            // The box is checked before its listener is attached, so filling it does not count as
            // a toggle and save the trip.
            box.setChecked(trip.getPoiListIds().contains(poiId));
            box.setOnCheckedChangeListener((button, checked) -> onTripChecked(trip, checked));
            tripListView.addView(box);
        }
    }

    private void onTripChecked(MyTripModelFire trip, boolean checked) {
        Log.d(TAG, "onTripChecked() trip " + trip.getId() + ": " + checked);
        List<Integer> ids = trip.getPoiListIds();
        if (checked) {
            // A POI is added at most once per trip.
            if (!ids.contains(poiId)) ids.add(poiId);
        } else {
            // Integer.valueOf makes remove match by value, whereas remove with an int would take
            // the element at that index.
            while (ids.remove(Integer.valueOf(poiId))) {
                // every occurrence goes
            }
        }
        trip.save();
        tellCallback();
    }

    private void addNewTrip(String name) {
        Log.d(TAG, "addNewTrip() " + name);
        MyTripModelFire trip = new MyTripModelFire(name);
        trip.getPoiListIds().add(poiId);
        trip.save();
        // The new trip holds the POI, so the callback is told at once without scanning the list.
        if (callback != null) callback.addedToSomeTrips();
    }

    private void tellCallback() {
        if (callback == null) return;
        // Any trip still holding the POI means addedToSomeTrips: unchecking one of two trips that
        // hold it still reports added.
        for (MyTripModelFire trip : getTrips()) {
            if (trip.getPoiListIds().contains(poiId)) {
                callback.addedToSomeTrips();
                return;
            }
        }
        callback.removedFromAll();
    }
}
