package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;

/**
 * Single-pane host of one POI's detail (PoisnewDetailFragment). The intent carries "poiId" and may
 * carry "routeId" and "mapCall"; all extras are handed to the fragment.
 */
public class PoisnewDetailActivity extends BaseActivity {
    private static final String TAG = PoisnewDetailActivity.class.getSimpleName();

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // After recreation the fragment manager restores the detail fragment by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PoisnewDetailFragment.newInstance(getIntent()))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view is made by now; for an unknown POI it has already sent the user home,
        // so this screen closes instead of staying empty on the back stack.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof PoisnewDetailFragment && !((PoisnewDetailFragment) fragment).isLoadedSuccesfully()) {
            Log.d(TAG, "POI not loaded, closing");
            finish();
        }
    }

    /**
     * Hands each answer on to the fragment as well; the fragment's own call-permission request
     * already comes back to it through the fragment manager, under a code it does not match here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ")");
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    public static Intent newInstance(Context context, int poiId) {
        Log.d(TAG, "newInstance(" + poiId + ")");
        Intent intent = new Intent(context, PoisnewDetailActivity.class);
        intent.putExtra("poiId", poiId);
        return intent;
    }
}
