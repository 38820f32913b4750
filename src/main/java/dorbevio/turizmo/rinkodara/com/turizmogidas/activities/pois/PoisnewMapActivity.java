/*
 * Hosts PoisnewMapFragment in portrait; in landscape the activity finishes immediately. On first
 * creation it loads the filter from the intent extras into its PoisViewModel, and a positive poiId
 * extra opens that POI in detail-only mode. On back press, an active POI outside detail-only mode
 * is cleared instead of leaving the activity. newInstanceByMainCat builds the intent through
 * PoisnewFilter.makeBundle, producing the extras that setFilterFromIntent reads here.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class PoisnewMapActivity extends BaseActivity {

    @Override
    protected String tag() { return TAG; }
    private static final String TAG = PoisnewMapActivity.class.getSimpleName();

    private PoisViewModel viewModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Lets content extend into display cutouts on the short edges; together with the
        // transparent status bar colour, the map can draw under them.
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        int orientation = getResources().getConfiguration().orientation;

        // Landscape finishes before any view model or fragment work is done.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            return;
        }

        Log.d(TAG, "RECEIVED INTENT: " + Utils.extras(getIntent()));

        viewModel = ViewModelProviders.of(this).get(PoisViewModel.class);

        // The filter and the active POI are set only on first creation, not when the activity is
        // recreated with saved state.
        if(savedInstanceState != null) {
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent ");
            //practically - nothing to do
        } else {
            //Apply filter from intent
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
            // A missing poiId defaults to 0, and any value that is not positive is ignored.
            int poiId = getIntent().getExtras().getInt("poiId", 0);
            if (poiId > 0) {
                viewModel.setActivePoi(poiId);
                // Detail-only mode makes the back press below leave the activity instead of
                // returning to the map.
                viewModel.setIsDetailOnlyWindow(true);
            }
        }

        // After recreation the fragment manager restores the map fragment by itself.
        if (savedInstanceState == null) {
            PoisnewMapFragment fragment = new PoisnewMapFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // For example, an intent with poiId 5 sets detail-only, so back closes the activity. A POI
        // made active without detail-only is cleared first, so the map stays open.
        if(viewModel.getActivePoi().getValue() != null) {
            if(viewModel.isDetailOnlyWindow()) {
                super.onBackPressed();
            } else {
                // Clears the selection by passing id 0, and the activity stays open.
                viewModel.setActivePoi(0);
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an intent that opens the map filtered by the given main category type.
     */
    public static Intent newInstanceByMainCat(Activity caller, String mainCatId) {
        Log.d(TAG, "newInstance()");
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType(mainCatId);
        Intent intent = new Intent(caller, PoisnewMapActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }

    @Override
    protected boolean usesGPS() {
        // Tells BaseActivity that this screen uses location.
        return true;
    }

    @Override
    public int getStatusbarColor() {
        // A transparent status bar lets the map show through it.
        return Color.TRANSPARENT;
    }
}
