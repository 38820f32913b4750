/*
 * Shows tourist routes on a Mapbox map in two modes: every route as one marker, or a single
 * route's points of interest as numbered markers together with its GPX track, from which
 * navigation along the track can be run. What to draw comes from actions posted to an
 * activity-scoped RoutesViewModel and observed once the map is ready. Marker taps write ids back
 * into that view model. currentRouteId, markerCollection and mNavigation describe the route
 * currently drawn, and resetMap clears all three together. Navigation callbacks drive the alert
 * label and nav button, add or remove the activity location listener, and post an ongoing
 * notification while running.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MarkerCollection;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MyMarker;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MyNavigation;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.List;

public class RoutesnewMapFragment extends BaseMapFragment implements MyNavigation.NavigationListener {
    private final static String TAG = RoutesnewMapFragment.class.getSimpleName();

    private MyNavigation mNavigation = null;
    private TextView navAlertLabel;
    private FloatingActionButton navButton;
    private RoutesViewModel viewModel;
    /**
     * Holds one MyMarker for each point-of-interest marker of the drawn route, so a marker can be
     * found by POI id. Route-list markers are never added here.
     */
    private MarkerCollection markerCollection = new MarkerCollection();
    private RecyclerView poiScrollRecycler;
    private BaseActivity mBaseActivity;
    /**
     * -1 means no route detail is drawn. loadRouteDetailToMap compares it with the incoming route
     * id to decide whether to redraw, and resetMap sets it back.
     */
    private int currentRouteId = -1;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        // If the activity is null this only logs and execution carries on into the lines below.
        if ((mBaseActivity = (BaseActivity) getActivity()) == null)
            Log.e(TAG, "Activity is null for Routes fragment");
        // The view model is obtained with the activity as owner, so its state and actions are
        // shared with whatever else uses the same activity scope.
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);
        View rootView = inflater.inflate(R.layout.new_map, container, false);
        // Only in the single-pane layout does this fragment show its own toolbar as the action bar
        // and set up the POI bottom sheet and audio frame.
        if (!BaseActivity.isDualPane(mBaseActivity) && mBaseActivity != null) {
            setHasOptionsMenu(true);
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            mBaseActivity.setSupportActionBar(rootView.findViewById(R.id.toolbar));
            if (mBaseActivity.getSupportActionBar() != null) {
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mBaseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            initiatePoiBottomSheet(rootView.findViewById(R.id.bottom_sheet55), rootView.findViewById(R.id.audio_player_frame), true);
        }
        poiScrollRecycler = rootView.findViewById(R.id.poi_scroll);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // resetMap also stops any running navigation, and removing the observer and the location
        // listener keeps later events from reaching this destroyed fragment.
        resetMap();
        viewModel.getAction().removeObservers(this);
        mBaseActivity.removeLocationListener(locationCallback);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navAlertLabel = view.findViewById(R.id.alert_label);
        navButton = view.findViewById(R.id.action_icon_navigate);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        if (getView() == null) {
            Log.e(TAG, "ERROR: (getView() == null)");
            return;
        }
        setDisplayCenterMeButton(true);

        // The observer is registered only after the map exists, because every handler draws on
        // mapboxMap. Action strings other than the three below are ignored, and the observer is
        // tied to this fragment's lifecycle.
        viewModel.getAction().observe(this, action -> {
            Log.e(TAG, "viewModel.getAction() received action");
            if (action == null) {
                Log.e(TAG, "getAction() received null)");
                return;
            }
            switch (action.getAction()) {
                case "routeList":
                    loadRouteListToMap(viewModel.getRouteList());
                    break;
                case "routeClick":
                    loadRouteDetailToMap(viewModel.getRouteDetail());
                    break;
                case "poiClick":
                    onPoiSelected(viewModel.getActivePoiId());
                    break;
            }
        });
    }

    public void loadRouteListToMap(List<RouteModel> routeList) {
        Log.d(TAG, "loadRouteListToMap()");
        if(mapboxMap==null){
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;
        }

        resetMap();

        // Each route becomes a marker titled "route" with its id as the snippet, which
        // onMarkerClick parses back. Routes without coordinates are skipped.
        for(RouteModel route: routeList){
            if(route.getMapboxLatLng()==null) continue;
            Icon icon = mIconManager.getRouteIcon(IconManager.STATE_NORMAL);
            mapboxMap.addMarker(new MarkerOptions()
                    .position(route.getMapboxLatLng())
                    .icon(icon)
                    .setSnippet(String.valueOf(route.getId()))
                    .title("route"));
        }

        fitToScreen(null);
    }

    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        // Only the highlight goes away: the route's markers and track stay on the map.
        markerCollection.removeActiveMarker();
    }

    private void loadRouteDetailToMap(RouteModel route) {
        Log.d(TAG, "loadRouteDetailToMap()");
        if(mapboxMap==null){
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;
        }
        if (route == null) {
            Toast.makeText(getContext(), R.string.error_route_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Asking again for the route already drawn keeps markers, track and navigation, and just
        // drops the highlight and refits the view.
        if(currentRouteId == route.getId()){
            markerCollection.removeActiveMarker();
            fitToScreen(null);
            return;
        }
        // resetMap sets currentRouteId to -1, so the new id has to be stored after it.
        resetMap();
        currentRouteId = route.getId();

        for (PoiModel2 poi : route.getPoiList()) {
            // The icon follows the POI's sequence in the list, and the MyIcon is kept in the
            // MyMarker so its other states stay reachable later.
            IconManager.MyIcon myIcon = mIconManager.getRoutePoiMyIcon(poi.getSequenceInList());
            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                    .position(poi.getMapboxLatLng())
                    .icon(myIcon.getIcon(IconManager.STATE_NORMAL))
                    .setSnippet(String.valueOf(poi.getId()))
                    .title("routePoi"));
            markerCollection.add(new MyMarker(poi.getId(), marker, myIcon));
        }

        // The track load starts before addNavigationUI creates mNavigation. addTrackToMap hands
        // the points to navigation only if mNavigation exists when the load succeeds.
        fitToScreen(null);
        loadRouteTrack();
        loadPoisBottomSheet(route.getPoiList(), true);
        addNavigationUI();
    }


    @Override
    protected void onPoiSelected(int poiId) {
        super.onPoiSelected(poiId);
        poiScrollRecycler.setVisibility(View.VISIBLE);

        // Selecting the POI that is already active changes nothing beyond the base behaviour and
        // showing the scroll list.
        if(markerCollection.getActiveMarker()!=null && markerCollection.getActiveMarker().getPoiId()==poiId) return;

        // A POI can be selected while another route, or the route list, is drawn. The current
        // route detail is drawn first so setActiveMarker can find the marker for poiId.
        if (currentRouteId != viewModel.getRouteDetail().getId()) {
            loadRouteDetailToMap(viewModel.getRouteDetail());
        }
        markerCollection.removeActiveMarker();
        markerCollection.setActiveMarker(poiId);
        // The camera centres on the marker that has just been made active.
        setCameraPosition(markerCollection.getActiveMarker().getMbMarker().getPosition(), SINGLE_POI_ZOOM_LEVEL);
    }

    /**
     * The marker collection is cleared together with the map so no MyMarker keeps a reference to a
     * marker the map has already removed, and no route counts as drawn any more.
     */
    private void resetMap() {
        currentRouteId = -1;
        markerCollection.clear();
        if (mapboxMap != null)
            mapboxMap.clear();
        removeNavigationUI();
    }

    private void loadRouteTrack() {

        RouteModel route = viewModel.getRouteDetail();
        if (route == null || route.getGpxMedia() == null) {
            Toast.makeText(mBaseActivity, R.string.map_gpx_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first cached item is used and passed on for the second stage.
        CacheController.SuccessListener successCallback = eventResult -> addTrackToMap(eventResult.get(0));

        // Loading has two stages: this caches the route's GPX media, then addTrackToMap runs a
        // second CacheController on the result and parses the local file. If read permission is
        // refused, any navigation is stopped because it would have no track.
        new CacheController.Builder(route.getGpxMedia())
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .setNoReadPermissionMsg(R.string.error_couldnt_load_gpx)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback(successCallback)
                .setRefusePermissionCallback(() -> {
                    Log.d(TAG, "no read permission()");
                    if (mNavigation != null) mNavigation.stop();
                })
                .build()
                .cache();
    }

    private void addTrackToMap(MediaModel mdl) {
        if (mdl == null || mdl.getFile() == null) {
            Toast.makeText(getActivity(), R.string.map_gpx_not_exist, Toast.LENGTH_LONG).show();
            return;
        }

        CacheController.SuccessListener successListener = eventResult -> {
            // The callback can arrive after the fragment has left its activity. getContext is then
            // null and the Toast would fail, so nothing is drawn.
            if (getContext() == null) {
                Log.e(TAG, "Sometimes when opening Route detail activity and imediatelly getting back, this listener gets called and crashes while trying to Toast R.string.error_couldnt_load_gpx . Should investigate and make normal fix.");
                return;
            }

            MediaModel media = eventResult.get(0);
            if (media == null) {
                Log.e(TAG, "ERROR, COULD NOT PARSE GPX FILE: " + mdl.getExternalUrl());
                Toast.makeText(getActivity(), R.string.error_couldnt_load_gpx, Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // The whole local GPX file is decoded into a point list. Any exception from
                // decoding or drawing ends in the same error Toast.
                List<LatLng> latLngList = MapsHelper.decodeGPX(new File(media.getLocalPath()));
                mapboxMap.addPolyline(new PolylineOptions()
                        .addAll(latLngList)
                        .color(getResources().getColor(R.color.map_polyline))
                        .width(4));
                // Navigation receives the same points that were drawn and uses them as the track
                // for its off-track checks.
                if (mNavigation != null) mNavigation.setRouteTrack(latLngList);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.error_couldnt_load_gpx), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        };

        CacheController cacheController = new CacheController.Builder(mdl)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback(successListener)
                .build();

        cacheController.cache();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Both marker kinds store a numeric id in the snippet, and the title says which view model
        // setter gets it. Other titles are ignored. Returning true consumes the click.
        int id = Integer.parseInt(marker.getSnippet());
        String type=marker.getTitle();
        Log.d(TAG, "onMarkerClick(): type="+type+", id="+id);
        switch (type){
            case "routePoi": viewModel.setActiveRoutePoiId(id); break;
            case "route": viewModel.setActiveRouteId(id); break;
        }
        return true;
    }

    ////////-----------------NAVIGATION------------------------////////////

    private void addNavigationUI() {
        Log.d(TAG, "addNavigationUI()");
        if (getView() == null) return;
        // A new MyNavigation is made for each drawn route, with this fragment as its listener and
        // the route's POIs set on it. The nav button then toggles it.
        mNavigation = new MyNavigation(this);
        mNavigation.setPois(viewModel.getRouteDetail().getPoiList());
        navButton.setVisibility(View.VISIBLE);
        navButton.setOnClickListener(view -> mNavigation.toggleNavigation());
    }

    private void removeNavigationUI() {
        // navAlertLabel and navButton are assigned in onViewCreated, and this method runs from
        // resetMap, including in onDestroy.
        navAlertLabel.setVisibility(View.GONE);
        navButton.setVisibility(View.GONE);
        if (mNavigation != null) {
            Log.d(TAG, "mNavigation != null");
            // Navigation is stopped before the reference is dropped, so it does not keep running
            // without the fragment's control.
            mNavigation.stop();
            mNavigation = null;
        }
    }

    private void displayNavigationLabel(int msgRes) {
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(msgRes);
    }


    @Override
    public void onStarted() {
        // Location updates are listened to only while navigation runs. onStopped and onDestroy
        // remove the listener again. The center-me button is hidden for the same period.
        mBaseActivity.addLocationListener(locationCallback);
        setDisplayCenterMeButton(false);
    }

    @Override
    public void onCameraMoveRequested(Location location) {
        setCameraPosition(location, MAPBOX_NAVIGATION_ZOOM);
    }

    @Override
    public void onOutOfTrack(long distanceFromTrackMeters) {
        // For a distance of 120 the label reads the localized off-track text followed by
        // Utils.formatDistance(120) in bold, and Html.fromHtml turns the b tags into styling.
        String str = mBaseActivity.getString(R.string.map_you_are_offtrack_x) + " <b>" + Utils.formatDistance(distanceFromTrackMeters) + "</b> ";
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(Html.fromHtml(str));
    }

    @Override
    public void onOutOfTrackRepeated() {

        //vibrate
        Vibrator v = (Vibrator) mBaseActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 milliseconds when the device has a vibrator.
        if (v != null) v.vibrate(500);

        //play alarm sound
        MediaPlayer mediaPlayer = MediaPlayer.create(mBaseActivity, R.raw.nav_alert);
        // A new player is created for each repeated alert, playing on the music stream.
        mediaPlayer.setVolume(50, 50);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The player releases itself when the sound ends.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    @Override
    public void onBackOnTrack() {
        Toast.makeText(getContext(), R.string.map_back_on_track, Toast.LENGTH_LONG).show();
        navAlertLabel.setVisibility(View.GONE);
    }

    @Override
    public void onError(int errorCode) {
        Log.d(TAG, "onError(" + errorCode + ")");
        // 501: no track data, 502: no GPS fix
        if (errorCode == MyNavigation.ERROR_NO_TRACK) {
            displayNavigationLabel(R.string.navigation_waiting_for_track);
            // With no track, the label waits and the GPX load is started again.
            loadRouteTrack();
        } else if (errorCode == MyNavigation.ERROR_NO_LOCATION) {
            displayNavigationLabel(R.string.navigation_waiting_for_gps);
            // With no GPS fix, the label waits and the activity is asked to request location
            // updates.
            mBaseActivity.requestLocationUpdates(true);
        }
        // The grey stop icon marks navigation as started but waiting, in contrast to the red icon
        // in onRunning.
        navButton.setImageResource(R.drawable.ic_stop_grey_24dp);

    }

    @Override
    public void onRunning() {
        Log.d(TAG, "onRunning()");
        navAlertLabel.setVisibility(View.GONE);
        navButton.setImageResource(R.drawable.ic_stop_red_24dp);
        // While running, the map follows the current location in navigation panning mode.
        showCurrentLocationAndSetPanningMode(PANNING_NAVIGATION);

        // getNotification returns null when no route detail is set, and that null is passed on as
        // it is.
        Notification notification = getNotification();
        mBaseActivity.setLocationNotification(notification);
    }

    @Override
    public void onPoiGeofenceTriggered(PoiModel2 poiModel2) {
        Log.d(TAG, "onPoiGeofenceTriggered()");
        // Reaching a POI's geofence selects it the same way a tap on its marker does.
        onPoiSelected(poiModel2.getId());
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped()");
        navButton.setImageResource(R.drawable.ic_near_me_black_24dp);
        navAlertLabel.setVisibility(View.GONE);
        // The map goes back to static panning and the center-me button returns, reversing
        // onStarted and onRunning.
        showCurrentLocationAndSetPanningMode(PANNING_STATIC);
        setDisplayCenterMeButton(true);
        mBaseActivity.removeLocationListener(locationCallback);
    }

    /**
     * Forwards each location fix to navigation while it exists. A permission refusal or an end of
     * listening stops navigation, because it cannot continue without fixes.
     */
    private BaseActivity.LocationCallback locationCallback = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (mNavigation != null) mNavigation.newLocation(location);
        }

        @Override
        public void onPermissionsRefused() {
            if (mNavigation != null) mNavigation.stop();
        }

        @Override
        public void onListeningStopped() {
            if (mNavigation != null) mNavigation.stop();
        }
    };





    private Notification getNotification(){
        Log.d(TAG, "getNotification()");
        RouteModel route = viewModel.getRouteDetail();
        if(route==null) return null;

        Intent intent = new Intent(getContext(), LocationUpdatesService.class);
        // The extra marks the service intent as coming from the notification, and this intent
        // backs the notification's stop action.
        intent.putExtra("dorbevio.turizmo.rinkodara.com.turizmogidas.servises.started_from_notification", true);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases.
        PendingIntent stopPendingIntent = PendingIntent.getService(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The notification reopens the activity that matches the current layout: the combined one
        // in dual pane, the map-only one otherwise.
        Intent mapIntent = mBaseActivity.isDualPane() ? new Intent(getContext(), RoutesnewActivity.class)
                : new Intent(getContext(), RoutesnewMapActivity.class);

        PendingIntent mapPendingIntent = PendingIntent.getActivity(getContext(), 0, mapIntent, PendingIntent.FLAG_IMMUTABLE);

        // The notification cannot be swiped away because it is ongoing. Tapping it opens the map,
        // and its two actions open the map or stop location updates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "Locationss")
                .addAction(R.drawable.ic_add_black_24dp, getString(R.string.route_foreground_open), mapPendingIntent)
                .addAction(R.drawable.ic_delete_black_24dp, getString(R.string.route_stop), stopPendingIntent)
                .setContentIntent(mapPendingIntent)
                .setContentText(getString(R.string.route_nav_running))
                .setContentTitle(route.getName())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(route.getName())
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later this replaces the channel id given to the builder
            // constructor.
            builder.setChannelId("channel_01");
        }

        return builder.build();
    }

}
