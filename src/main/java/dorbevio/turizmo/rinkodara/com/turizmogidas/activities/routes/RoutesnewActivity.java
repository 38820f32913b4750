/*
 * Runs the routes screen: a sidebar whose fragment follows the action LiveData of the
 * activity-scoped RoutesViewModel, plus a map fragment in dual-pane layouts. On a fresh start the
 * launching intent, built by newInstance with an action and for routeClick the route and poi ids,
 * is passed to the view model before observers are attached. Each action then replaces the sidebar
 * fragment, and isFirstFragment decides whether that replacement is put on the back stack. A back
 * press lets the fragment manager go back first and then calls moveStackUp on the view model.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class RoutesnewActivity extends BaseActivity {
    private static final String TAG = RoutesnewActivity.class.getSimpleName();
    private RoutesViewModel viewModel;
    /**
     * Stays true until the first action is handled. That first sidebar fragment is not put on the
     * back stack, so pressing back from it leaves the activity instead of showing an empty
     * sidebar.
     */
    private boolean isFirstFragment = true;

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

        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        forcePortraitModeOnSmallScreens();

        setContentView(R.layout.routesnew_act);

        viewModel = ViewModelProviders.of(this).get(RoutesViewModel.class);

        // After recreation the fragment manager restores the old fragments, which already show the
        // last action: the observers are attached again, but that action's replay is dropped and
        // later fragments go to the back stack.
        if (savedInstanceState != null) {
            // atkuriant paliekami seni fragmentai, paskutinis veiksmas nekartojamas
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
            isFirstFragment = false;
            if (viewModel.getAction().getValue() != null) viewModel.getAction().getValue().setOnBackPressed(true);
        } else {
            viewModel.setArguments(getIntent());
        }
        // LiveData delivers its current value when the activity starts, so the action set from the
        // intent is handled right after this call.
        setActionObservers();

        // The map is added only in dual-pane layouts and only when no map fragment was restored,
        // so recreation does not stack a second copy.
        if (isDualPane() && getSupportFragmentManager().findFragmentById(R.id.mapFrame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mapFrame, new RoutesnewMapFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } else {
            Log.d(TAG, "Paliekamas senas mapsas");
        }

    }

    private void setActionObservers() {
        Log.d(TAG, "setActionObservers()");

        viewModel.getAction().observe(this, action -> {
            Log.d(TAG, "getAction: " + action);
            // Null actions and actions marked as back presses are dropped, so going back (or a
            // recreation) does not re-add the fragment for the previous action.
            if (action == null || action.isOnBackPressed()) {
                Log.d(TAG, "killing event");
                return;
            }

            switch (action.getAction()) {
                case "routeList":
                    // A route list action is handled only as the first fragment; later ones leave
                    // the sidebar as it is.
                    if (isFirstFragment) addFragment(new RoutesnewListFragment(), R.id.sidebar, false);
                    break;
                case "routeClick":
                    addFragment(new RoutesnewDetailFragment(), R.id.sidebar, !isFirstFragment); // pirmo fragmento nereikia dėti į back stack
                    break;
                case "poiClick":
                    // When the sidebar already shows a poi detail, the next one replaces it
                    // without a new back-stack entry, so consecutive poi clicks do not each need
                    // their own back press.
                    boolean addToBackStack = !isFirstFragment && !isCurrentFragment(PoisnewDetailFragment.class, R.id.sidebar);

                    addFragment(PoisnewDetailFragment.newInstance(viewModel.getActivePoiId()),
                        R.id.sidebar,
                    addToBackStack);
                    break;
            }

            // Set after every action that was not dropped, including action names that match no
            // case.
            isFirstFragment = false;
        });
    }

    /**
     * Replaces whatever the container holds. Only with addToBackStack set can a back press undo
     * the replacement.
     */
    public void addFragment(Fragment fragment, int container, boolean addToBackStack) {
        Log.d(TAG, "addFragment() fragment=" + fragment.getClass().getSimpleName() + ", addToBackStack=" + addToBackStack);

        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setTransitionStyle(0)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setTransitionStyle(0)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, and only then is the view model told to
        // move up.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");

        viewModel.moveStackUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ")");

    }

    /**
     * Opens the route list. The -1 ids are not stored, because only routeClick puts ids into the
     * intent.
     */
    public static Intent newInstance(Context activity) {
        return newInstance(activity, "routeList", -1, -1);
    }

    /**
     * The action becomes the intent's action and must not be null. Actions other than routeClick
     * carry no ids.
     */
    public static Intent newInstance(Context activity, String action, int routeId, int poiId) {
        Log.d(TAG, "newInstance()");

        Intent intent = new Intent(activity, RoutesnewActivity.class);
        intent.setAction(action);

        if (action.equals("routeClick")) {
            intent.putExtra("routeId", routeId);
            intent.putExtra("poiId", poiId);
        }

        return intent;
    }
}
