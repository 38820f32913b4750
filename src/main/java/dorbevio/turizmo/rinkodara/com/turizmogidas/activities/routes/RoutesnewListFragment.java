/*
 * Shows the route list: it inflates the list layout, sets the toolbar with a back arrow, and fills
 * a RecyclerView through RouteListAdapter with the routes held by the activity-wide
 * RoutesViewModel, then logs the list opening. No view is built when the fragment has no hosting
 * activity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

public class RoutesnewListFragment extends Fragment {

    private static final String TAG = "RoutesnewListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        // Without an attached BaseActivity there is no shared view model or action bar to use, so
        // the fragment returns no view.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.routesnew_list_fragment, container, false);
        //initialising viewmodel with shared viewmodel from activity, so members of this fragment can access the viewmodel from the detail view.
        RoutesViewModel viewModel = ViewModelProviders.of(baseActivity).get(RoutesViewModel.class);

        //Enable option menu
        setHasOptionsMenu(true);

        //Setup toolbar
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.routes_routes));
        baseActivity.setSupportActionBar(toolbar);
        if (baseActivity.getSupportActionBar() != null) {
            baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back arrow on toolbar
        }

        //Setup recycler view list
        RecyclerView recyclerView = v.findViewById(R.id.routes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Turning off nested scrolling stops the list from passing nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        RouteListAdapter adapter = new RouteListAdapter(baseActivity);
        // The adapter receives the list the view model holds when the view is created.
        adapter.setDataList(viewModel.getRouteList());
        recyclerView.setAdapter(adapter);

        FAnalytics.logOpenList(getActivity(), "Routes");

        return v;
    }
}
