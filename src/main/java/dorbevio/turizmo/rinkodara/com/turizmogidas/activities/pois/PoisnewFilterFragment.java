/*
 * Shows the POI category filter screen. It uses the PoisViewModel scoped to the host activity, so
 * choices made in FilterRecyclerViewAdapter change the same filter that the POI list screens in
 * that activity read. onCreateView fetches the view model, installs the fragment's own toolbar as
 * the action bar with an up arrow, and hands both the activity and the view model to the adapter.
 * Selecting any menu item, the up arrow included, leaves the screen through the activity's back
 * handling. The clear item first drops the category part of the filter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.FilterRecyclerViewAdapter;

public class PoisnewFilterFragment extends TourismFragment {
    private static final String TAG = PoisnewFilterFragment.class.getSimpleName();

    private BaseActivity mBaseActivity;
    private PoisViewModel viewModel;
    private FilterRecyclerViewAdapter catListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.poi_list_filter_act, container, false);

        // getActivity() is null when the fragment is detached; viewModel then stays null, and the
        // adapter is built with a null view model.
        mBaseActivity = (BaseActivity) getActivity();
        if(mBaseActivity != null) {
            viewModel = ViewModelProviders.of(mBaseActivity).get(PoisViewModel.class);
        }

        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // An empty title leaves the toolbar showing only the up arrow and the menu items.
        toolbar.setTitle("");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerViewCats = rootView.findViewById(R.id.cat_list);
        recyclerViewCats.setLayoutManager(new LinearLayoutManager(getActivity()));
        catListAdapter = new FilterRecyclerViewAdapter(mBaseActivity, viewModel);
        recyclerViewCats.setAdapter(catListAdapter);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        // Clearing first removes items contributed by the activity or other fragments, so only the
        // filter menu is shown.
        menu.clear();
        inflater.inflate(R.menu.poi_filter_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item resets the filter, but the back press below runs for every item, so
        // both up and clear return to the previous screen.
        if (item.getItemId() == R.id.menu_clear) {
            clearCategoryFilter();
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearCategoryFilter() {
        Log.d(TAG, "clearCategoryFilter()");
        // Only the entry under "cats" is cleared; the other filter parts held in the view model
        // are left as they are.
        viewModel.getFilter().clearFilter("cats");
    }

    /**
     * Needs no arguments, because all of its state comes from the activity-scoped view model.
     */
    public static PoisnewFilterFragment newInstance() {
        Log.d(TAG, "newInstance()");
        return new PoisnewFilterFragment();
    }
}
