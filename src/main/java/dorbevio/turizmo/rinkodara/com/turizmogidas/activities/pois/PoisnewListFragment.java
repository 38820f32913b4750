/*
 * Hosts the POI list as a ViewPager of PoisnewListTabFragment tabs. Each tab is built from the
 * activity's intent extras plus a sort type, and FlavorConfig flags decide which tabs exist and in
 * what order. It shares the activity-scoped PoisViewModel: search text is pushed into its filter,
 * the current type's title is shown in the toolbar, and the first location fix is handed over.
 * Location is handled in steps. A callback is registered and updates are requested with false when
 * the view is created. Selecting page 1 before a fix requests again with true. A refused
 * permission moves the pager back to page 0. The callback unregisters itself on a fix, or in
 * onDestroyView.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.ArrayList;
import java.util.List;

public class PoisnewListFragment extends TourismFragment {
    private static final String TAG = "PoisnewListFragment";
    /**
     * Read from the activity; when true, onPrepareOptionsMenu hides the map menu item.
     */
    private boolean mDualPane = false;

    private BaseActivity mBaseActivity;
    private PoilistPagerAdapter2 mPagerAdapter;
    private Toolbar toolbar;

    // Set once a location fix has been passed to the view model
    private boolean distancesLoaded;

    private PoisViewModel viewModel = null;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.poisnew_list_fragment, container, false);

        //Parent activity
        mBaseActivity = (BaseActivity) getActivity();
        if(mBaseActivity != null) {
            // Scoped to the activity, so the tab fragments and the filter fragment in the same
            // activity get this same instance.
            viewModel = ViewModelProviders.of(mBaseActivity).get(PoisViewModel.class);
        }
        if(mBaseActivity != null) {
            mDualPane = mBaseActivity.isDualPane();
        }

        Log.d(TAG, "Is dual pane: " + mDualPane);

        toolbar = rootView.findViewById(R.id.toolbar);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called, which is where the
        // search box is wired.
        setHasOptionsMenu(true);
        toolbar.setTitle(getString(R.string.pois_toolbar_title));

        // Must run after toolbar is assigned, because the observer writes its title. When the type
        // is null, the string-resource title set above stays.
        setTypeObserver();

        if(mBaseActivity != null) {
            mBaseActivity.setSupportActionBar(toolbar);
            if ( mBaseActivity.getSupportActionBar() != null ) {
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        //Setup Tabs and Tabs fragments
        viewPager = rootView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, so they match the titles passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);

        //Location listener
        if(mBaseActivity != null) {
            mBaseActivity.addLocationListener(locationCallback);
            // The first request passes false. The page listener below repeats it with true once
            // the user opens page 1 and no fix has arrived yet.
            mBaseActivity.requestLocationUpdates(false);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageScrolled() position: " + position);

                // The distance tab needs a location; ask for it, or fall back to the first tab
                if(position == 1 && !distancesLoaded) {
                    if (mBaseActivity != null) {
                        mBaseActivity.requestLocationUpdates(true);
                    } else {
                        // Reached only when there is no activity, so no location can be requested
                        // and the pager returns to the first page.
                        viewPager.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Records in analytics that the POI list was opened.
        FAnalytics.logOpenList(getActivity(), "Pois" );

        return rootView;
    }

    /**
     * Created once with the fragment, so the same instance is both added in onCreateView and
     * removed on a fix or in onDestroyView.
     */
    private BaseActivity.LocationCallback locationCallback = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged(): " + location);
            // The fix goes to the shared view model, and the listener then removes itself. Setting
            // distancesLoaded stops the page listener from asking for location again.
            viewModel.setLocation(location);
            if (mBaseActivity != null) {
                mBaseActivity.removeLocationListener(this);
            }
            distancesLoaded = true;
        }

        @Override
        public void onPermissionsRefused() {
            // A refusal only moves the pager back when page 1 is the current page; other pages are
            // left alone.
            if(viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            }
        }
    };

    private void setTypeObserver() {
        // Observed with the fragment itself as owner. Because the observer reads the toolbar field
        // when it fires, it writes to whichever toolbar the latest view installed.
        viewModel.getType().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Log.d(TAG, "filterType. onchanged: " + s);
                if(s != null) {
                    String title = TypeModel.getTypeTitle(getContext(), s);
                    toolbar.setTitle(title);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback removes itself only on a fix; without one it would stay with the activity
        if (mBaseActivity != null) mBaseActivity.removeLocationListener(locationCallback);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored()");
    }

    private void setupViewPager(ViewPager viewPager) {
        Log.d(TAG, "setupViewPager()");
        // Without an activity no tabs are added and the pager gets no adapter.
        if(mBaseActivity == null) {
            return;
        }

        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        mPagerAdapter = new PoilistPagerAdapter2(getChildFragmentManager());

        // The order of these blocks sets the tab positions. For example, with only the AZ and
        // DISTANCE flags on, A–Z is position 0 and "near me" is position 1.
        if (FlavorConfig.POIS_TAB_TRIPADVISOR) {
            PoisnewListTabFragment fragment = PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_TRIPADVISOR);
            mPagerAdapter.addFragment(fragment, getString(R.string.pois_tab_tripadvisor));
        }

        if (FlavorConfig.POIS_TAB_THUMB_RATE) {
            PoisnewListTabFragment fragment = PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_TRIPADVISOR);
            mPagerAdapter.addFragment(fragment, getString(R.string.pois_tab_thumb_rate));
        }

        if (FlavorConfig.POIS_TAB_AZ) {
            PoisnewListTabFragment fragment = PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_AZ);
            mPagerAdapter.addFragment(fragment, getString(R.string.pois_tab_az));
        }

        if (FlavorConfig.POIS_TAB_DISTANCE) {
            PoisnewListTabFragment fragment = PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_NEAREST);
            mPagerAdapter.addFragment(fragment, getString(R.string.pois_tab_near_me));
        }

        // Set after all the addFragment calls, because the adapter's count comes from its list at
        // the time the pager reads it.
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
         super.onPrepareOptionsMenu(menu);

        Log.d(TAG, "onPrepareOptionsMenu()");
        try {
            // findItem can return null when the inflated menu lacks the map item, so it is checked
            // before hiding.
            if(mDualPane && menu.findItem(R.id.poi_menu_map) != null) {
                menu.findItem(R.id.poi_menu_map).setVisible(false);
            }

            // If the search item or its action view is missing, the catch below prints the trace
            // and search stays unwired.
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets SearchView apply its default submit handling; filtering
                    // already happened as the user typed.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.d(TAG, "onQueryTextChange: " + newText);
                    // Every text change, clearing included, updates the shared filter, so all tabs
                    // refilter live.
                    viewModel.getFilter().setFilterText(newText);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        // Unlike the filter screen, this does not clear the menu first, so items added by the
        // activity stay.
        inflater.inflate(R.menu.poi_list_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Keeps fragments and titles in two parallel lists that share an index. All addFragment calls
     * must happen before the adapter is attached to the pager.
     */
    public static class PoilistPagerAdapter2 extends FragmentPagerAdapter {
        private final List<PoisnewListTabFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        PoilistPagerAdapter2(FragmentManager manager) {
            super(manager);
        }

        void addFragment(PoisnewListTabFragment fragment, String title) {
            Log.d(TAG, "PagerAdapter -> addFragment(): " + title);
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instances. FragmentPagerAdapter only calls this when the
            // fragment manager does not already hold a fragment for that position.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
