/*
 * Runs the POI browsing screen, with a list in the sidebar and, on layouts that contain a map
 * frame, a map beside it. onCreate works out the dual-pane flag from the inflated layout and
 * stores it in the launch intent. On a fresh start it seeds the shared PoisViewModel filter from
 * the intent extras, then adds the list fragment and, when there is a map frame, the map fragment.
 * The view model is shared state: its active-POI LiveData drives openDetailScreen, and trip
 * updates from App.user push the ids of POIs that are in trips back into it. Details open as a
 * sidebar fragment when the map frame is visible, otherwise as a separate activity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;

public class PoisnewActivity extends BaseActivity {

    private static final String TAG = PoisnewActivity.class.getSimpleName();
    private PoisViewModel viewModel;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        forcePortraitModeOnSmallScreens();
        setContentView(R.layout.poisnew_act);
        // The flag depends only on which layout variant was inflated, since only the dual-pane
        // layout contains mapFrame.
        boolean dualPane = false;
        if (this.findViewById(R.id.mapFrame) != null) {
            dualPane = true;
        }
        // Written into this activity's intent so code that reads the intent, such as the map
        // fragment built from it below, sees the flag.
        getIntent().putExtra("dualPane", dualPane);
        viewModel = ViewModelProviders.of(this).get(PoisViewModel.class);
        // On recreation the view model survives configuration changes, so the filter is seeded
        // from the extras only on a fresh start; re-seeding would overwrite the filter state it
        // already holds.
        if (savedInstanceState != null) {
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
        }else{
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
        }
        setObservers();
        setMytripStatusUpdates();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the list fragment itself, so adding it
        // again would stack a second copy in the sidebar.
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null , loading list fragment");
            Fragment fragment = new PoisnewListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sidebar, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }else{
            Log.d(TAG, "savedInstanceState != null , doing nothing");
        }



        // Put the map fragment in the mapFrame view, if it exists and the fragment manager has not
        // restored one there
        if (dualPane && fragmentManager.findFragmentById(R.id.mapFrame) == null) {
            Fragment fragment = PoisnewMapFragment.newInstance(getIntent());
            fragmentManager.beginTransaction().add(R.id.mapFrame, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }

    }

    private void setMytripStatusUpdates() {
        Log.d(TAG, "setMytripStatusUpdates()");

        App.user.addTripUpdatesListener(TAG, trips -> {
          Log.d(TAG, "onUpdate trips size: "+ trips.size());
          // Flattens every trip's POI ids into one list without removing repeats, e.g. trips
          // holding [1, 2] and [2, 5] give [1, 2, 2, 5].
          ArrayList<Integer> pois = new ArrayList<>();
          for(MyTripModelFire trip : trips) {
              pois.addAll(trip.getPoiListIds());
          }
          viewModel.setPoisWithTrips(pois);
        });
    }

    private void setObservers() {
        viewModel.getActivePoi().observe(this, new Observer<PoiModel2>() {
            @Override
            public void onChanged(PoiModel2 poiModel) {
                Log.d(TAG, "getActivePoi().observe()");
                // A null active POI is ignored, so clearing the selection opens nothing.
                if(poiModel != null) {
                    openDetailScreen(poiModel.getId());
                }
            }
        });
    }

    private void openFilterFragment() {
        Log.d(TAG, "openFilterFragment()");

            PoisnewFilterFragment newFragment = PoisnewFilterFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            // Added on top of the list rather than replacing it, with a back-stack entry, so Back
            // removes the filter and shows the list again.
            fm.beginTransaction()
                    .add(R.id.sidebar, newFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(null)
                    .commit();

    }

    void openDetailScreen(Integer poiID) {
        Log.d(TAG, "openDetailScreen() for: " + poiID);

            // Checks the map frame's current visibility rather than the dualPane flag, so a map
            // frame that is present but hidden falls through to the separate detail activity.
            if (isDualFrame()) {
                // Replace an already shown detail fragment
                Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.sidebar);
                if (fragment.getClass() == PoisnewDetailFragment.class) {
                    Log.d(TAG, "removing");

                    // The pop runs synchronously and the removal uses commitNow, so both finish
                    // before the new detail is added and earlier details do not pile up under it.
                    getSupportFragmentManager().popBackStackImmediate();

                    getSupportFragmentManager().beginTransaction().remove(fragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .commitNow();
                }


                // Named back-stack entry, so Back removes the detail and shows the sidebar content
                // beneath it.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.sidebar, PoisnewDetailFragment.newInstance(poiID))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .addToBackStack("detailas")
                        .commit();
            } else {
                startActivity(PoisnewDetailActivity.newInstance(this, poiID));
            }

    }

    private boolean isDualFrame(){
        View mapFrame = findViewById(R.id.mapFrame);
        boolean b = false;
        if(mapFrame != null && mapFrame.getVisibility() == View.VISIBLE) {
             b = true;
        }
        Log.d(TAG, "isDualFrame(): " + b);

        return  b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.menu_filter_icon:
                Log.d(TAG, "R.id.menu_filter_icon");
                openFilterFragment();
                break;
            case R.id.poi_menu_map:
                Intent intent = new Intent(this, PoisnewMapActivity.class);
                // The map activity receives the current filter as extras, so it shows the same set
                // of POIs as the list.
                intent.putExtras(viewModel.getFilter().makeBundle());
                startActivity(intent);
                break;
            case android.R.id.home:
                viewModel.setActivePoi(0);
                break;
        }

        // The base handler runs for every item, including the ones handled above, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    public static Intent newInstance(Context context, PoisnewFilter filter) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }

    public static Intent newInstanceByMainCat(Context context, String mainCatName) {
        Log.d(TAG, "newInstance()");
        // Only the type is set, so every other filter field keeps the default of a new
        // PoisnewFilter.
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType(mainCatName);
        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }


}
