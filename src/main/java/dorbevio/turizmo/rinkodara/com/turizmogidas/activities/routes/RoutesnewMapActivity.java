/*
 * Opens the route map as a full-screen activity. newInstance packs an action, "routeId" and
 * "poiId" (-1 when no point of interest is given) into the intent. onCreate hands that intent to
 * this activity's RoutesViewModel, where RoutesnewMapFragment reads the route and point of
 * interest. The fragment is added only on first launch, because after recreation the fragment
 * manager restores it. The up button acts as back.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;

public class RoutesnewMapActivity extends BaseActivity {

    private static final String TAG = "RoutesnewMapActivity";

    @Override
    protected String tag() {
        return TAG;
    }

    //Generates the Intent to launch this activity
    public static Intent newInstance(Context context, String intentFilterAction, int dataId, int startPoiId) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, RoutesnewMapActivity.class);
        intent.setAction(intentFilterAction);
        intent.putExtra("routeId", dataId);
        intent.putExtra("poiId", startPoiId);
        return intent;
    }

    /**
     * Convenience form for opening the map without a starting point of interest, passing -1 as
     * poiId.
     */
    public static Intent newInstance(Context context, String intentFilterAction, int dataId) {
        return newInstance(context, intentFilterAction, dataId, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);


        /*
         * Passing the launch intent to the activity's view model, so the map fragment can read the route and POI
         */
        RoutesViewModel viewModel = ViewModelProviders.of(this).get(RoutesViewModel.class);

        // Runs on every creation, including after recreation, so the view model always reflects
        // the current launch intent.
        viewModel.setArguments(getIntent());

        // Adding the fragment again after recreation would stack a second map fragment over the
        // restored one.
        if (savedInstanceState == null) { //Launched first time
            Log.d(TAG, "Nera instanco, kuriu nauja mapsa");
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RoutesnewMapFragment()).commit();
        } else {
            Log.d(TAG, "LOADINT SENAJI");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getStatusbarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }
}
