/*
 * Shows one route's detail screen, built from the route held in the activity-wide RoutesViewModel:
 * a toolbar, an audio player card, and two tabs (about and points of interest). The options menu
 * offers caching the whole route through DataCacheService, saving its GPX file to the public
 * Downloads folder, opening the map, navigating to the start and sharing a link. The view model's
 * isRouteLocked value hides the player and most menu items while locked. Cache broadcasts received
 * between onResume and onPause reload the route from the database and update the download icon.
 * The menu is only created when onCreateView got far enough to call setHasOptionsMenu.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailAboutFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailPoisFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoutesnewDetailFragment extends TourismFragment {

    private static final String TAG = "RoutesnewDetailFragment";
    /**
     * Download states passed to setDownloadIconState; each one picks an icon and whether the cache
     * item can be tapped.
     */
    private static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
    private static final int DOWNLOAD_STATE_NOT_CACHED = 2;
    private static final int DOWNLOAD_STATE_CACHED = 3;
    private MediaDao dao = new MediaDao();
    private RouteModel mRoute;
    private AudioController audioController;
    /**
     * Assigned in onCreateOptionsMenu; setDownloadIconState writes to it, so the menu is expected
     * to exist before any state change reaches that method.
     */
    private MenuItem downloadMenuItem;
    private BaseActivity mBaseActivity;
    private boolean mDualPane; //This is used to determine if we have ample space to display map and route on the same screen (not on compact/phone sized devices)
    private RoutesViewModel viewModel;
    /**
     * Registered for local "routeCache" broadcasts in onResume and removed in onPause. Every
     * broadcast reloads our route from RouteDao into the view model, whatever route it is about.
     * The icon changes only when the "id" extra equals our route id, e.g. id 12 with errorCode 0
     * shows the delete icon for route 12.
     */
    private BroadcastReceiver mReceiverRouteCache = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mReceiverRouteCache() " + Utils.extras(intent));
            RouteModel route = new RouteDao().get(viewModel.getRouteDetail().getId()); //We get the updated values from DB
            if (route == null) {
                return;
            }
            viewModel.setRouteDetail(route);
            int routeID = intent.getIntExtra("id", -1);
            if (routeID == route.getId()) { //Update icons only if this is the same route as ours
                int error = intent.getIntExtra("errorCode", -1);
                // A missing errorCode extra reads as -1, so only a positive code counts as a
                // failed download; 0 or no code shows the route as cached.
                if (error > 0) {
                    setDownloadIconState(DOWNLOAD_STATE_NOT_CACHED);
                } else {
                    setDownloadIconState(DOWNLOAD_STATE_CACHED);
                }
            } else { // Otherwise it's just another route downloading in background
                Log.d(TAG, "Broadcast for other route ID " + routeID + ", ignoring");
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        // getActivity() is null when the fragment is not attached, and then no view is built.
        mBaseActivity = ((BaseActivity) getActivity());
        if (null == mBaseActivity) {
            Log.e(TAG, "mBaseActivity == null");
            return null;
        } else {
            Log.d(TAG, "mBase activity ok, continuing");
        }

        //initialising viewmodel with shared viewmodel from activity, so members of this fragment can access the viewmodel from the list view.
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);

        // mRoute is read once here and used by the audio player and analytics; the menu handlers
        // read the view model again instead, because the receiver may replace the route there.
        mRoute = viewModel.getRouteDetail();
        if (mRoute == null) {
            Log.e(TAG, "Route not found: " + mRoute);
            Toast.makeText(mBaseActivity, getString(R.string.error_route_not_found), Toast.LENGTH_LONG).show();
            // Returning before setHasOptionsMenu also means no options menu is created for this
            // fragment.
            return null;
        }

        //Initialise main view and standard GUI stuff
        View v = inflater.inflate(R.layout.route_detail_act, container, false);
        // mDualPane is read only by onCreateOptionsMenu to decide whether the map item is shown.
        mDualPane = BaseActivity.isDualPane(mBaseActivity); //Find out if we have a two-pane view (right side for map)
        setHasOptionsMenu(true); //have to set this, otherwise menu clicks don't work

        //Setup toolbar
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.route_detail_toolbar_title));
        mBaseActivity.setSupportActionBar(toolbar);
        if (mBaseActivity.getSupportActionBar() != null) {
            mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Setup audio controll card
        setupAudioPlayer(v);


        //Setup view pager
        ViewPager viewPager = v.findViewById(R.id.viewpager);
        // Only layouts that contain a ViewPager get the tabs; the TabLayout is taken from the same
        // layout and titled by the adapter's page titles.
        if (viewPager != null) {
            setupViewPager(viewPager);
            TabLayout tabLayout = v.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }

        FAnalytics.logOpenListItem(getActivity(), mRoute.getName(), "Routes");
        return v;
    }

    private void setupAudioPlayer(View v) {
        AudioPlayerView audioPlayerView = v.findViewById(R.id.audio_player_frame);
        // The player is created only while the route is unlocked. Each change to unlocked builds a
        // new AudioController after releasing the previous one; onDestroy releases the last one.
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), isRouteLocked -> {
            // Locking only hides the view; an existing controller is not released here and stays
            // until the next unlock or onDestroy.
            if (isRouteLocked) {
                audioPlayerView.setVisibility(View.GONE);
            } else {
                if (audioController != null) audioController.onDestroy();
                audioController = new AudioController(getActivity(), audioPlayerView, "RouteDetail");
                loadAudioFileToPlayer();
            }
        });
    }

    /**
     * Loads the route's audio into the current controller without starting it (false flag),
     * resumes the controller, then reports the play event. If getAudioMedia() returns null,
     * getFile() throws and the catch leaves the player without audio instead of crashing the
     * screen.
     */
    private void loadAudioFileToPlayer() {
        try {
            MediaFileModel audioFile = mRoute.getAudioMedia().getFile();
            if (audioFile != null && this.audioController != null) {
                this.audioController.loadAudio(audioFile, false);
                audioController.onResume();
                FlavorConfig.eventPlayAudio(mRoute.getAudioMedia());
            }
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Tabs use the child fragment manager because they are nested inside this fragment; their
     * positions follow the addFragment order, so About is tab 0 and points of interest tab 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new RouteDetailAboutFragment(), getString(R.string.track_tab_about));
        adapter.addFragment(new RouteDetailPoisFragment(), getString(R.string.track_tab_objects));
        viewPager.setAdapter(adapter);
    }

    //Caches the GPX file and copies it to the device's "Downloads" folder so it would be accessible to the user
    private void downloadGpxToStorage() {
        Log.d(TAG, "downloadGpxToStorage()");
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) {
            return;
        }
        // Runs only after CacheController has the GPX file locally. The file name comes from the
        // route name with 15 passed as the limit, and the local GPX copy is written to Downloads
        // as name + ".gpx". Any exception while naming or copying shows the failure toast instead.
        CacheController.SuccessListener mSuccessListener = msg -> {
            Log.d(TAG, "SUCCESS");
            try {
                //Set default name to the file in case no normal filename can be generated from the route name
                String fName = Utils.stringToSafeFilename(route.getName(), 15);
                // Names shorter than 3 characters fall back to the default string, e.g. a route
                // name that yields "ab" becomes the default name.
                if (fName.length() < 3) {
                    fName = getString(R.string.route_default_gpx_file_name);
                }
                File fResult = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fName + ".gpx");
                Utils.copyFile(new File(route.getGpxMedia().getLocalPath()), fResult);
                announceSuccessGpxDownload(fResult);


            } catch (Exception e) {
                e.printStackTrace();
                announceUnsuccessGpxDownload(getContext());
            }
        };
        // The builder shows the error or no-internet message as dialogs on the activity when
        // caching fails; the success callback above is the only path that copies the file.
        new CacheController.Builder(route.getGpxMedia())
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback(mSuccessListener)
                .build().cache();
    }

    /**
     * After the toast, the file is registered with DownloadManager using its name as both title
     * and description, the GPX MIME type, its size, and both flags set to true (media scanner may
     * scan it, and a notification is shown).
     */
    private void announceSuccessGpxDownload(File file) {

        Toast.makeText(mBaseActivity, getString(R.string.msg_gpx_download_success), Toast.LENGTH_SHORT).show();
        DownloadManager downloadManager = (DownloadManager) mBaseActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.addCompletedDownload(file.getName(), file.getName(), true, "application/gpx+xml", file.getAbsolutePath(), file.length(), true); //Need this to appear in default Android downloads
        }
    }

    /**
     * Takes the context as a parameter because it is called from the cache success callback;
     * getString still needs the fragment to be attached at that time.
     */
    private void announceUnsuccessGpxDownload(Context context) {
        Log.d(TAG, "announceUnsuccessGpxDownload()");
        Toast.makeText(context, getString(R.string.error_gpx_download_unsuccesfull), Toast.LENGTH_SHORT).show();
    }

    /**
     * The isRouteLocked observers below are bound to the view's lifecycle, so each one keeps
     * updating the visibility of its item while the view exists.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) {
            return;
        }
        inflater.inflate(R.menu.route_detail_menu, menu);

        //Show different download state images
        downloadMenuItem = menu.findItem(R.id.menu_cache);
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), isRouteLocked -> downloadMenuItem.setVisible(!isRouteLocked));
        // A running download takes priority over the cached flag, so a cached route that is being
        // downloaded again shows the in-progress icon.
        if (DataCacheService.isDownloadRunning("routeCache", route.getId())) {
            setDownloadIconState(DOWNLOAD_STATE_IN_PROGRESS);
        } else if (route.isCached()) {
            setDownloadIconState(DOWNLOAD_STATE_CACHED);
        } else {
            setDownloadIconState(DOWNLOAD_STATE_NOT_CACHED);
        }

        //Show GPX download button only given the route supports it
        MenuItem menuDownloadGpx = menu.findItem(R.id.menu_download_gpx);
        // The route captured here decides GPX availability: the item shows only when unlocked and
        // the route has GPX media.
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), isRouteLocked -> menuDownloadGpx.setVisible(!isRouteLocked && route.getGpxMedia() != null));

        MenuItem menuNavigateToStart = menu.findItem(R.id.menu_navigate_to_start);
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), isRouteLocked -> menuNavigateToStart.setVisible(!isRouteLocked));

        // Share button present only if route share URL is available
        menu.findItem(R.id.menu_share).setVisible(!Utils.isEmpty(route.getShareUrl()));

        MenuItem mapItemMenu = menu.findItem(R.id.menu_map);
        // Dual-pane screens never show the map item and get no lock observer for it.
        if (mDualPane) {
            mapItemMenu.setVisible(false);
        } else {
            viewModel.isRouteLocked.observe(getViewLifecycleOwner(), isRouteLocked -> mapItemMenu.setVisible(!isRouteLocked));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        RouteModel route = viewModel.getRouteDetail();
        if (route == null) {
            return false;
        }

        // Handled items return true; anything else, such as the up button, goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_cache:
                Log.d(TAG, "Cache route");
                // The cache item works as a toggle: a cached route is deleted at once and its icon
                // reset directly on the item, while an uncached one goes through downloadRoute and
                // its confirmation dialog.
                if (route.isCached()) { //Delete
                    route.deleteCache();
                    item.setIcon(R.drawable.ic_download);
                    Toast.makeText(getContext(), R.string.route_cache_deleted, Toast.LENGTH_LONG).show();
                } else { //Download
                    downloadRoute();
                }
                return true;
            case R.id.menu_download_gpx:
                downloadGpxToStorage();
                return true;
            case R.id.menu_map:
                startActivity(RoutesnewMapActivity.newInstance(getContext(), "routeClick", route.getId()));
                return true;
            case R.id.menu_navigate_to_start:
                Log.d(TAG, "menu_navigate_to_start()");
                // -1 in either coordinate is treated as "no start point"; the item is then
                // consumed without doing anything.
                if (route.getStartLat() != -1 && route.getStartLng() != -1) {
                    startActivity(Utils.getNavigationIntent(route.getStartLocation()));
                }
                return true;
            case R.id.menu_share:
                // The share URL is sent as plain text with ACTION_SEND, started directly without a
                // chooser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, route.getShareUrl());
                intent.setType("text/plain");
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The download needs CacheController.isCachingPossible() to return 0 or less. Otherwise the
     * error handler may call this method again after the user fixes the cause, which repeats the
     * check. The size passed to the dialog is KB × 1024 computed as a long, e.g. 2500 KB gives
     * 2,560,000 bytes, and a size above about 2 million KB would not fit in an int. Only
     * confirming starts DataCacheService, and its result comes back through mReceiverRouteCache.
     */
    private void downloadRoute() {
        Log.d(TAG, "downloadRoute()");
        RouteModel route = viewModel.getRouteDetail();
        int errorCode = CacheController.isCachingPossible();
        if (errorCode > 0) { //If something is wrong like insufficient storage
            Log.d(TAG, "errorCode: " + errorCode);
            processDownloadRouteErrors(errorCode);
        } else { //If everything is good
            Log.d(TAG, "good, proceeding download");

            //Ask the user to confirm the download size before starting it
            DownloadDialog downloadDialog = DownloadDialog.newInstance(route.getDataSizeKb() * 1024L);
            downloadDialog.setCallback(() -> {
                // The in-progress state disables the cache item until a broadcast for this route
                // sets the final state.
                setDownloadIconState(DOWNLOAD_STATE_IN_PROGRESS);
                Intent service = DataCacheService.newInstance(getContext(), "routeCache", route.getId());
                mBaseActivity.startService(service);
            });
            // Uses the activity's platform fragment manager, not the support one used for the
            // tabs.
            downloadDialog.show(mBaseActivity.getFragmentManager(), "download_dialog");

        }
    }


    /**
     * No internet opens a dialog whose first callback retries the download and whose second shows
     * a toast. A missing permission opens the permission dialog and retries only when granted.
     * Every other positive code shows the generic failure toast.
     */
    private void processDownloadRouteErrors(int errorCode) {
        if (errorCode == MediaModel.ERROR_NO_INTERNET) { //If we don't have Internet connectivity
            NoInternetDialog.newInstance(R.string.route_internet_needed_to_load_gpx, () -> downloadRoute(), () -> Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show()).show(mBaseActivity.getFragmentManager(), "NoInternetDialog");
        } else if (errorCode == MediaModel.ERROR_NO_PERMISSIONS) { //If we don't have storage permission
            Log.d(TAG, "No permissions");
            mBaseActivity.openFileReadPermissionDialog(granted -> {
                if (granted) {
                    downloadRoute();
                } else {
                    Toast.makeText(getActivity(), R.string.error_no_permission_read_storage, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.error_download_unsuccesfull, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any value other than the three constants leaves the item unchanged.
     */
    private void setDownloadIconState(int state) {
        switch (state) {
            case DOWNLOAD_STATE_IN_PROGRESS:
                downloadMenuItem.setEnabled(false);
                downloadMenuItem.setIcon(R.drawable.ic_rotate_left_black_24dp);
                break;
            case DOWNLOAD_STATE_CACHED:
                downloadMenuItem.setEnabled(true);
                downloadMenuItem.setIcon(R.drawable.ic_delete_black_24dp);
                break;
            case DOWNLOAD_STATE_NOT_CACHED:
                downloadMenuItem.setEnabled(true);
                downloadMenuItem.setIcon(R.drawable.ic_download);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Paired with the unregister in onPause, so cache broadcasts sent while the fragment is
        // paused are not received.
        LocalBroadcastManager.getInstance(mBaseActivity).registerReceiver(mReceiverRouteCache, new IntentFilter("routeCache"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(mBaseActivity).unregisterReceiver(mReceiverRouteCache);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }


    /**
     * The audio controller is released here, when the fragment is destroyed, not when its view is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        if (audioController != null) {
            audioController.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
    }

    /**
     * Keeps two parallel lists, so the title at index i belongs to the fragment at index i;
     * setupViewPager adds both pages before the adapter is attached.
     */
    private class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        private Adapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private void addFragment(Fragment fragment, String

                title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // The ViewPager asks only for positions from 0 to getCount() - 1, which always index
            // both lists.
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
