/*
 * Shows the logged-in user's trips from App.user and, for a chosen trip, its POI list, switching
 * between two recyclers in one layout. openTripId records which view is shown. Trip updates,
 * registered in onResume and removed in onPause, call onTripsUpdated, which refreshes whichever
 * view is open or falls back to the list when the open trip has gone. Location updates feed the
 * POI adapter except during a drag, and PoiMoveCallback forwards drag steps and the drop to that
 * adapter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperViewHolder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.MytripsDetailPoiListAdapter;

import java.util.ArrayList;

/**
 * The logged-in user's trips. A tap on a trip shows its POIs, which can be opened, deleted and
 * dragged into a new order; the adapter saves each change to Firestore, and the trip listener
 * brings the saved trip back here. Back or Up from a trip returns to the trip list.
 */
public class MytripListActivity extends BaseActivity {
    private static final String TAG = MytripListActivity.class.getSimpleName();

    private RecyclerView tripsRecycler;
    private RecyclerView poisRecycler;
    private TextView emptyText;

    private TripListAdapter tripListAdapter;
    private MytripsDetailPoiListAdapter poiListAdapter;
    /**
     * Document id of the trip whose POIs are shown, or null while the trip list is shown.
     */
    private String openTripId = null;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.mytrip_list_act);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.mytrips_title);

        tripsRecycler = findViewById(R.id.mytrips_recycler);
        poisRecycler = findViewById(R.id.mytrip_pois_recycler);
        emptyText = findViewById(R.id.mytrips_empty);

        tripListAdapter = new TripListAdapter();
        tripsRecycler.setLayoutManager(new LinearLayoutManager(this));
        tripsRecycler.setAdapter(tripListAdapter);

        // Starts with a null trip; the POI recycler stays hidden until showTrip gives the adapter
        // a trip.
        poiListAdapter = new MytripsDetailPoiListAdapter(null, this);
        poisRecycler.setLayoutManager(new LinearLayoutManager(this));
        poisRecycler.setAdapter(poiListAdapter);
        // Only the POI list can be dragged; the trip list has no touch helper.
        new ItemTouchHelper(new PoiMoveCallback(poiListAdapter)).attachToRecyclerView(poisRecycler);

        // Added here and removed in onDestroy, so the location listener lives for the whole
        // activity, not only while it is resumed.
        addLocationListener(locationCallback);
        requestLocationUpdates(false);
        // Seeds the adapter with the last known location, when there is one, so it need not wait
        // for the first location callback.
        if (getCurrentLocation() != null) {
            poiListAdapter.updateLocation(getCurrentLocation());
        }

        showTrips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyed by TAG, the same key onPause removes. The tripList argument goes unused because
        // getTrips reads App.user's list directly.
        App.user.addTripUpdatesListener(TAG, tripList -> onTripsUpdated());
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.user.removeTripUpdateListener(TAG);
    }

    @Override
    protected void onDestroy() {
        removeLocationListener(locationCallback);
        super.onDestroy();
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates are skipped while an item is moving; the first update after the drop is
            // applied again.
            if (!poiListAdapter.isItemMoving()) {
                poiListAdapter.updateLocation(location);
            }
        }
    };

    private ArrayList<MyTripModelFire> getTrips() {
        return App.user.getTripList();
    }

    /**
     * Linear search by document id; returns null when no trip in the user's list has that id.
     */
    private MyTripModelFire findTrip(String tripId) {
        for (MyTripModelFire trip : getTrips()) {
            if (trip.getId().equals(tripId)) return trip;
        }
        return null;
    }

    private void onTripsUpdated() {
        Log.d(TAG, "onTripsUpdated() " + getTrips().size());
        if (openTripId == null) {
            showTrips();
            return;
        }
        MyTripModelFire trip = findTrip(openTripId);
        // The open trip is no longer in the list, so the screen goes back to the trip list.
        if (trip == null) {
            showTrips();
        } else if (!poiListAdapter.isItemMoving()) {
            // A drag still in progress would be undone by a refresh; the save at its end brings
            // another update.
            poiListAdapter.updateData(trip);
        }
    }

    private void showTrips() {
        openTripId = null;
        setTitle(R.string.mytrips_title);
        // Rebinds every row from getTrips, which already holds the current list.
        tripListAdapter.notifyDataSetChanged();
        tripsRecycler.setVisibility(View.VISIBLE);
        poisRecycler.setVisibility(View.GONE);
        // The empty message appears only in list mode; showTrip hides it.
        emptyText.setVisibility(getTrips().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showTrip(MyTripModelFire trip) {
        Log.d(TAG, "showTrip() " + trip.getId());
        // Set before the adapter is filled, so any trip update arriving from now on refreshes this
        // trip instead of the list.
        openTripId = trip.getId();
        setTitle(trip.getName());
        poiListAdapter.updateData(trip);
        tripsRecycler.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        poisRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves an open trip; only from the trip list does it finish the activity as
        // usual.
        if (openTripId != null) {
            showTrips();
        } else {
            super.onBackPressed();
        }
    }

    // ===== TRIP LIST =====

    private class TripListAdapter extends RecyclerView.Adapter<TripViewHolder> {
        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mytrip_list_item, parent, false);
            return new TripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {
            // Each bind reads the list as it is at that moment. The click captures this trip
            // object, and showTrip takes its id from it.
            MyTripModelFire trip = getTrips().get(position);
            holder.name.setText(trip.getName());
            // The count is the size of the trip's POI id list, formatted into mytrips_poi_count.
            holder.poiCount.setText(getString(R.string.mytrips_poi_count, trip.getPoiListIds().size()));
            holder.itemView.setOnClickListener(v -> showTrip(trip));
        }

        @Override
        public int getItemCount() {
            return getTrips().size();
        }
    }

    private static class TripViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView poiCount;

        TripViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.mytrip_name);
            poiCount = v.findViewById(R.id.mytrip_poi_count);
        }
    }

    // ===== DRAG TO REORDER =====

    /**
     * Long press and drag moves a POI up or down. Each step goes to the adapter's onItemMove; the
     * drop ends the move, which saves the trip.
     */
    private static class PoiMoveCallback extends ItemTouchHelper.Callback {
        private final ItemTouchHelperAdapter adapter;
        /**
         * Set on the first onMove of a drag and cleared at the drop, so a long press that moves
         * nothing does not call onMoveEnded.
         */
        private boolean moved = false;

        PoiMoveCallback(ItemTouchHelperAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Up and down drags only; the swipe flags are 0, so swiping is off and onSwiped has
            // nothing to do.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            moved = true;
            // Passes both holders' adapter positions; the adapter's answer tells ItemTouchHelper
            // whether the move took place.
            return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A non-idle state means a drag has started, so the holder is highlighted; clearView
            // undoes it when the drag ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the touch interaction ends, whether or not the row moved.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
            }
            if (moved) {
                moved = false;
                adapter.onMoveEnded();
            }
        }
    }
}
