/*
 * Shows a Mapbox map with the user's location marker and a swipeable bottom sheet of POI cards
 * that plays the selected POI's audio. Fragment lifecycle callbacks are forwarded to the MapView,
 * and onMapReady stores the MapboxMap and switches the location component to static panning. When
 * location permission is missing, one-shot listeners registered on the hosting BaseActivity retry
 * after the next location fix, and onDestroyView unregisters any still waiting. Subclasses call
 * initiatePoiBottomSheet before loadPoisBottomSheet. Snapping the slider or calling onPoiSelected
 * loads that POI's audio and expands the sheet, and hiding the sheet removes the player.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.OnSnapListener;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.PoisAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment with a map, current location display and a POI bottom sheet with audio player.
 */
public class BaseMapFragment extends TourismFragment implements OnMapReadyCallback, MapboxMap.OnMarkerClickListener {
    // MAPBOX CONSTANTS
    public static final int SINGLE_POI_ZOOM_LEVEL = 10;
    /**
     * Zoom level for navigation; the camera itself follows the user through the TRACKING_GPS
     * camera mode set in showCurrentLocationAndSetPanningMode.
     */
    public static final double MAPBOX_NAVIGATION_ZOOM = 16;
    /**
     * Target zoom for centerMe; setCameraPosition only zooms to it when the map is currently
     * zoomed out further than 14.
     */
    public static final double CENTER_ME_ZOOM_LEVEL = 14;
    public static final String MAPBOX_ACCESS_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";
    protected static final String MARKER_TYPE_CATEGORY = "cat";
    protected static final String MARKER_TYPE_ROUTE = "route";
    protected static final String MARKER_TYPE_ROUTE_POI = "routePoi";
    public static final int REQUEST_CHECK_SETTINGS = 234;

    public static final int DOWNLOAD_ROUTE_MIN_ZOOM = 8;
    public static final int DOWNLOAD_ROUTE_MAX_ZOOM = 14;
    public static final int DOWNLOAD_BASEMAP_MIN_ZOOM = 6;
    public static final int DOWNLOAD_BASEMAP_MAX_ZOOM = 7;

    /**
     * Found in onViewCreated, and every lifecycle method below forwards to it, so the subclass
     * layout must contain R.id.mapView.
     */
    protected MapView mapView = null;
    /**
     * Null until onMapReady runs; the camera, marker and location methods below all dereference
     * it.
     */
    protected MapboxMap mapboxMap = null;
    protected IconManager mIconManager;
    /**
     * The two modes showCurrentLocationAndSetPanningMode handles; any other value still enables
     * the location component but leaves gestures and render and camera modes unchanged.
     */
    protected static final int PANNING_STATIC = 1;
    protected static final int PANNING_NAVIGATION = 2;

    private static final String TAG = BaseMapFragment.class.getSimpleName();

    /**
     * Alert label looked up in the fragment view by showAlert and hideAlert; onMapReady hides it
     * at start.
     */
    private int alertLabelId = R.id.alert_label;

    /**
     * Bottom sheet, slider and adapter stay null until initiatePoiBottomSheet is called;
     * loadPoisBottomSheet checks the adapter and sheet for this, while onPoiSelected assumes them.
     */
    private BottomSheetBehavior<View> poiSliderBottomSheet;
    private RecyclerView poiSliderRecycler;
    private LinearLayoutManager poiSliderLayoutManager;
    private PoisAdapter poiSliderAdapter;
    /**
     * Created in initiatePoiBottomSheet; onResume and onDestroyView check it for null, but
     * onPoiCardClose and onPoiSelected require that initialisation to have run.
     */
    private AudioController audioController;
    /**
     * Used by onPoiSelected to load the full POI, with its audio media, by id.
     */
    PoiDao pDao = new PoiDao();
    // One-shot location listeners still waiting for a fix; they are removed with the view.
    private final List<BaseActivity.LocationCallback> pendingLocationListeners = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Fetched once per fragment in onCreate so subclasses can use it for marker icons.
        mIconManager = IconManager.getInstance(getActivity());
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        mapView = v.findViewById(R.id.mapView);
        if (mapView == null) {
            Log.e(TAG, "ERROR: R.id.mapView not found in main view");
            return;
        }
        // The streets style that onMapReady applies later takes over from this outdoors style.
        mapView.setStyleUrl("mapbox://styles/mapbox/outdoors-v10");
        // The saved state given here is the bundle filled by onSaveInstanceState, so the map
        // restores its camera and state.
        mapView.onCreate(savedInstanceState);
        // Mapbox calls onMapReady on this fragment once the map has loaded.
        mapView.getMapAsync(this);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        if (mapView == null) {
            Log.e(TAG, "onCreateView() has not inflated a view with mapView element");
        }
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        mapView.onResume();
        if (audioController != null) {
            audioController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed together with the fragment view, not in onDestroy, because the view
        // that holds it is gone at this point. Its location component and the listeners waiting
        // to use it go with it, so a recreated view activates the new map's component.
        mapView.onDestroy();
        // Cleared so that enableCurrentLocationComponent fetches and activates the component of
        // the map in a recreated view rather than reusing the destroyed one.
        locationComponent = null;
        // Each listener still waiting for a fix would otherwise later call into a destroyed map.
        for (BaseActivity.LocationCallback listener : pendingLocationListeners) {
            ((BaseActivity) getActivity()).removeLocationListener(listener);
        }
        pendingLocationListeners.clear();
        if (audioController != null) {
            audioController.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores map state in the same bundle that onViewCreated hands to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        Log.d(TAG, "onMapReady()");
        this.mapboxMap = mapboxMap;


        // Starts in static mode: the user's position is drawn with a compass arrow, but the camera
        // does not follow it.
        showCurrentLocationAndSetPanningMode(PANNING_STATIC);
        this.mapboxMap.setOnMarkerClickListener(this);

        // Hide map buttons
        mapView.findViewById(R.id.action_icon_navigate).setVisibility(View.GONE);
        mapView.findViewById(R.id.action_icon_center_me).setVisibility(View.GONE);

        // The alert label stays hidden until a subclass calls showAlert.
        mapView.findViewById(R.id.alert_label).setVisibility(View.GONE);

        this.mapboxMap.setStyle("mapbox://styles/mapbox/streets-v10");
    }

    /**
     * In static mode rotation and tilt are disabled and the camera stays where the user puts it;
     * in navigation mode rotation is allowed, the marker shows GPS bearing and the camera tracks
     * the user.
     */
    public void showCurrentLocationAndSetPanningMode(final int mode) {
        if (!enableCurrentLocationComponent()) {
            Log.e(TAG, "!enableCurrentLocationComponent() in showCurrentLocationAndSetPanningMode()");
            // Enabling fails only without location permission; the mode is then reapplied after
            // the next location update.
            retryShowingCurrentLocationAndSetPanningOnLocationChanged(mode);
            return;
        }
        switch (mode) {
            case PANNING_STATIC:
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
                locationComponent.setRenderMode(RenderMode.COMPASS);
                locationComponent.setCameraMode(CameraMode.NONE);
                break;
            case PANNING_NAVIGATION:
                mapboxMap.getUiSettings().setRotateGesturesEnabled(true);
                mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
                locationComponent.setRenderMode(RenderMode.GPS);
                locationComponent.setCameraMode(CameraMode.TRACKING_GPS);
                break;
        }
    }

    private LocationComponent locationComponent;

    /**
     * Returns false only when location permissions are missing; otherwise makes sure the component
     * is active and returns true.
     */
    private boolean enableCurrentLocationComponent() {
        if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
            return false;
        }
        // Activation happens only once per map view. Later calls reuse the component and just
        // switch render and camera modes.
        if (locationComponent != null) {
            return true;
        }
        locationComponent = mapboxMap.getLocationComponent();
        // Activation has to precede enabling, because enabling draws the location marker using the
        // activated component.
        locationComponent.activateLocationComponent(getContext());
        locationComponent.setLocationComponentEnabled(true);
        return true;
    }

    /**
     * Does nothing if the fragment is detached or the GPS sensor check fails, so in those cases
     * the mode is not applied until the caller tries again.
     */
    private void retryShowingCurrentLocationAndSetPanningOnLocationChanged(final int panningMode) {
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) return;
        if (Utils.checkGPSSensor(baseActivity, false)) {
            // One-shot listener: retries once a location arrives, then unsubscribes
            BaseActivity.LocationCallback listener = new BaseActivity.LocationCallback() {
                @Override
                public void onLocationChanged(final Location location) {
                    // If permission is still missing, this call registers a fresh listener, so the
                    // retry repeats with each new fix until permission is granted.
                    showCurrentLocationAndSetPanningMode(panningMode);
                    try {
                        // Removing the listener from inside its own callback; any exception is
                        // only logged, and the listener stays in pendingLocationListeners.
                        baseActivity.removeLocationListener(this);
                        pendingLocationListeners.remove(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Tracked so onDestroyView can unregister it if no fix arrives before the view goes
            // away.
            pendingLocationListeners.add(listener);
            baseActivity.addLocationListener(listener);
        }
    }


    /**
     * Wires the click handler each time the button is shown; hiding leaves the handler set but
     * makes it unreachable.
     */
    protected void setDisplayCenterMeButton(boolean display) {
        if (display) {
            mapView.findViewById(R.id.action_icon_center_me).setOnClickListener(view -> centerMe());
            mapView.findViewById(R.id.action_icon_center_me).setVisibility(View.VISIBLE);
        } else {
            mapView.findViewById(R.id.action_icon_center_me).setVisibility(View.GONE);
        }


    }


    /**
     * Centers at once on the last known location, or waits for the first fix when none exists;
     * either way it asks the activity for fresh updates.
     */
    public void centerMe() {
        Log.d(TAG, "centerMe()");
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) return;
        if (Utils.checkGPSSensor(baseActivity, true)) {
            if (baseActivity.getCurrentLocation() != null) {
                centerMapToLocation(baseActivity.getCurrentLocation());
            } else {
                scheduleCenteringMapOnCurrentLocationChanged(baseActivity);
            }
            baseActivity.requestLocationUpdates(true); // request user's location to be updated
        }
    }

    /**
     * Centers the map on the first location delivered, then unregisters itself, so later fixes do
     * not move the camera.
     */
    private void scheduleCenteringMapOnCurrentLocationChanged(BaseActivity baseActivity) {
        BaseActivity.LocationCallback listener = new BaseActivity.LocationCallback() {

            @Override
            public void onLocationChanged(final Location location) {
                Log.d(TAG, "onNewLocation() for centerme() ");
                centerMapToLocation(location);
                try {
                    baseActivity.removeLocationListener(this);
                    pendingLocationListeners.remove(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pendingLocationListeners.add(listener);
        baseActivity.addLocationListener(listener);
    }

    /**
     * Resets to static mode first so that navigation camera tracking does not take the camera back
     * from the animation.
     */
    private void centerMapToLocation(Location location) {
        showCurrentLocationAndSetPanningMode(PANNING_STATIC);
        setCameraPosition(location, CENTER_ME_ZOOM_LEVEL);
    }


    /**
     * Does nothing when the fragment has no view, such as before onCreateView or after
     * onDestroyView.
     */
    public void showAlert(String text) {
        if (getView() != null) {
            TextView alertLabel = getView().findViewById(alertLabelId);
            alertLabel.setText(text);
            alertLabel.setVisibility(View.VISIBLE);
        }
    }


    public void hideAlert() {
        if (getView() != null) {
            TextView alertLabel = getView().findViewById(alertLabelId);
            alertLabel.setVisibility(View.GONE);
        }
    }

    public void setCameraPosition(Location location, double zoom) {
        setCameraPosition(MapsHelper.locationToLatLng(location), zoom);
    }

    // Zooms in only if requested zoom is closer than the current one, otherwise just pans
    public void setCameraPosition(LatLng point, double zoom) {
        // For example at current zoom 10 a request for 14 animates to the point at 14, while at
        // zoom 16 the same request only pans and keeps 16.
        if (zoom > mapboxMap.getCameraPosition().zoom) {
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
        } else {
            setCameraPosition(point);
        }
    }

    private void setCameraPosition(LatLng point) {
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(point));
    }

    private void setCameraPosition(LatLngBounds.Builder positionsBuilder) {
        LatLngBounds bounds = positionsBuilder.build();
        // Fits the bounds with 100 pixels of padding on each side so edge markers are not flush
        // with the screen.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }


    /**
     * Collects the given location, if any, plus every marker on the map; two or more points are
     * fitted into view, one point is panned to at the current zoom, and none leaves the camera
     * unchanged.
     */
    public void fitToScreen(Location location) {
        LatLngBounds.Builder positionsBuilder;
        List<LatLng> coordList = new ArrayList<LatLng>();
        if (location != null) {
            coordList.add(MapsHelper.locationToLatLng(location));
        }

        for (Marker marker : mapboxMap.getMarkers()) {
            coordList.add(marker.getPosition());
        }

        // A single point gives a bounds with no extent, so it is handled by panning instead.
        if (coordList.size() > 1) {
            positionsBuilder = new LatLngBounds.Builder();
            positionsBuilder.includes(coordList);
            setCameraPosition(positionsBuilder);
        } else if (coordList.size() == 1) {
            setCameraPosition(coordList.get(0));
        }

    }

    protected void initiatePoiBottomSheet(View bottomSheet, AudioPlayerView audioBar, boolean isRoute) {
        Log.d(TAG, "initiatePoiBottomSheet()");
        // Bottom sheet
        poiSliderBottomSheet = BottomSheetBehavior.from(bottomSheet);
        // Starts hidden; onPoiSelected expands it once a POI is chosen.
        poiSliderBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Poi slider and adapter
        poiSliderRecycler = bottomSheet.findViewById(R.id.poi_scroll);
        poiSliderLayoutManager = new LinearLayoutManager(getContext());
        poiSliderLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiSliderRecycler.setLayoutManager(poiSliderLayoutManager);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // Makes the horizontal slider stop on one card at a time, which is what the OnSnapListener
        // reports as the selected position.
        snapHelper.attachToRecyclerView(poiSliderRecycler);
        // The adapter starts with no data; loadPoisBottomSheet fills it later.
        poiSliderAdapter = new PoisAdapter(((BaseActivity) getActivity()), null);
        poiSliderAdapter.setRouteDisplay(isRoute);
        poiSliderRecycler.setAdapter(poiSliderAdapter);

        // Select the POI the slider snapped to
        poiSliderRecycler.addOnScrollListener(new OnSnapListener(poiSliderLayoutManager, pos -> {
            // An exception from looking up the snapped position is only logged, so a bad position
            // leaves the current selection in place.
            try {
                PoiModel2 poi = poiSliderAdapter.getPoiByPos(pos);
                int id = poi.getId();
                Log.d(TAG, "Snapped to POI id: " + id);
                onPoiSelected(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));

        // Bottom sheet event
        poiSliderBottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Covers the user swiping the sheet away as well as hidePoiBottomSheet;
                // onPoiCardClose then calls hidePoiBottomSheet again, which does nothing because
                // the sheet is no longer expanded.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    onPoiCardClose();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // audio bar
        audioController = new AudioController(getActivity(), audioBar, "BaseMap");
    }

    protected void loadPoisBottomSheet(List<PoiModel2> pois, boolean isRoute) {
        Log.d(TAG, "loadPoisBottomSheet()");
        // A null or empty list leaves the previously loaded cards in place, and the sheet is not
        // shown here.
        if (pois == null || pois.size() == 0) {
            return;
        }
        if (poiSliderAdapter == null || poiSliderBottomSheet == null) {
            Log.e(TAG, "adapter or bottom sheet is null");
            return;
        }
        poiSliderAdapter.setData(pois);
    }

    public void hidePoiBottomSheet() {
        Log.d(TAG, "hidePoiBottomSheet() ");
        // Only an expanded sheet is hidden; a collapsed or dragging sheet keeps its state.
        if (poiSliderBottomSheet != null && poiSliderBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            poiSliderBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Returning false leaves the click unconsumed, so Mapbox goes on with its default marker
        // handling.
        return false;
    }

    public void onPoiCardClose() {
        hidePoiBottomSheet();
        audioController.removeAudioPlayer();
    }

    protected void onPoiSelected(int poiId) {
        Log.d(TAG, "onPoiSelected()");
        // When the call comes from the snap listener, the card is already the first fully visible
        // item, so no scroll happens.
        if (poiSliderAdapter.getPos(poiId) != (poiSliderLayoutManager.findFirstCompletelyVisibleItemPosition())) {
            poiSliderRecycler.scrollToPosition(poiSliderAdapter.getPos(poiId));
        }

        try {
            // A missing POI, no audio media or no file for the language all end in the catch
            // block, which removes the player while the sheet still opens.
            PoiModel2 poi = pDao.get(poiId);

            // The audio file is picked by the app's current language from LocaleHelper.
            MediaFileModel audio = poi.getAudioMedia().getFile(LocaleHelper.getLanguage(getContext()));
            audioController.loadAudio(audio, true);
            FlavorConfig.eventPlayAudio(poi.getAudioMedia());
        } catch (Exception e) {
            audioController.removeAudioPlayer();
        }
        // Expanded in every case, including when the POI's audio could not be loaded.
        poiSliderBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
