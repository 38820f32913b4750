/*
 * Shows the points of interest of the route held in the activity-scoped RoutesViewModel as a list,
 * and swaps that list for an unlock message whenever the view model reports the route as locked.
 * onCreateView builds the views and creates the adapter, then registers a trip-updates listener on
 * App.user under the key "routePoiList". That listener re-marks each POI's in-trips flag and
 * refreshes the adapter. onDestroy removes the listener with the same key.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteDetailPoiListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextViewLinks;

import kotlin.Pair;

public class RouteDetailPoisFragment extends Fragment {

    private static String TAG = "RouteDetailPoisFragment";
    private RouteDetailPoiListAdapter adapter;
    private RoutesViewModel viewModel;
    private TextView unlockRouteMsgView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        BaseActivity activity = (BaseActivity)getActivity();

        viewModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);
        final RouteModel route = viewModel.getRouteDetail();
        // With no route in the view model no view is built, so adapter stays null; onResume checks
        // for that.
        if (route == null) return null;

        View v = inflater.inflate(R.layout.route_detail_tab_pois, container, false);

        setupRouteUnlockPoisTextView(v);

        RecyclerView recyclerView = v.findViewById(R.id.tour_obj_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new RouteDetailPoiListAdapter(route, activity);
        recyclerView.setAdapter(adapter);

        // The observer is tied to the view lifecycle, so it stops with the view. Exactly one of
        // the list and the message is visible at a time, and INVISIBLE keeps the hidden one's
        // layout space.
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), routeLocked -> {
            int viz = routeLocked? View.INVISIBLE : View.VISIBLE;
            recyclerView.setVisibility(viz);

            viz = routeLocked? View.VISIBLE : View.INVISIBLE;
            unlockRouteMsgView.setVisibility(viz);
        });

        setPoiInFavoritesListener(route);

        return v;
    }

    private void setupRouteUnlockPoisTextView(View fragmentView) {
        unlockRouteMsgView = fragmentView.findViewById(R.id.routeUnlockPoisTextView);
        String moreText = getString(R.string.route_unlock_pois_link);
        String message = getString(R.string.route_unlock_pois_message, moreText);

        // Only the moreText part of the formatted message becomes clickable, and a tap on it
        // forwards to viewModel.onUnlockClicked().
        TextViewLinks.setTextWithLinks(unlockRouteMsgView, message, new Pair<>(moreText, (View.OnClickListener) v -> {
            viewModel.onUnlockClicked();
        }));
    }

    /// @desc: paleidziam trip Updates listene, idedam funkcija updatePoisInMytripStates(), kuri
    //         tikrine POI favorites buklse (app.user.getAllPoisInTrips()) duomenis.
    //         Ji pazymi ar POI jau prideta, ir Adapteris atvaizduoja duomenis pagal tai... vizualiai.
    private void setPoiInFavoritesListener(RouteModel route) {
        Log.d(TAG, "setPoisInMyTripsListener");

        // The adapter must already exist here, because both the listener and the immediate call
        // below end in adapter.notifyDataSetChanged().
        App.user.addTripUpdatesListener("routePoiList", iTrips -> {
            Log.d(TAG, "Trips updated");
            updatePoisInMytripStates(route);
        });

        // Marks the POIs right away, so the first draw is correct before any trip update arrives.
        updatePoisInMytripStates(route);
    }

    private void updatePoisInMytripStates(RouteModel route) {
        // The flags are set on the route's own POI objects, which the adapter reads. For example,
        // a POI whose id appears in getAllPoisInTrips() gets true and is drawn as added; any other
        // POI is reset to false.
        for (PoiModel2 p : route.getPoiList()) {
            boolean added = App.user.getAllPoisInTrips().contains(p.getId());
            p.setIsUserInTrips(added);
            if (added) Log.d(TAG, "Pazymiu " + p.getName() + " = added");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so the list reflects POI flags that changed while the fragment was
        // paused.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        //Istrinam trip updates listener, kad iskirtu nebenaudojama fragmenta
        App.user.removeTripUpdateListener("routePoiList");
        super.onDestroy();
    }

}
