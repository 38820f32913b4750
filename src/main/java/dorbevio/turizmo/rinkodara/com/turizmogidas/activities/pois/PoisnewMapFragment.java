package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

import java.util.List;
import java.util.Map;

/**
 * Map screen that shows the filtered POIs as category markers and highlights the active POI. Each
 * marker's snippet holds its POI id as a string, which onMarkerClick parses back.
 */
public class PoisnewMapFragment extends BaseMapFragment {

    private static final String TAG = PoisnewMapFragment.class.getSimpleName();

    private PoisViewModel viewModel;

    private Marker activeMarker;
    /**
     * Keeps each marker's category icon so its selected state can be toggled later;
     * icon.getIcon(0) is the normal look and getIcon(1) the selected one.
     */
    private ArrayMap<Marker, IconManager.MyIcon> markerIconList = new ArrayMap<>();
    /**
     * POI id to marker, used to skip POIs already on the map and to find the marker when a POI
     * becomes active.
     */
    private ArrayMap<Integer, Marker> poiCategoryMarkerList = new ArrayMap<>();
    private IconManager mIconManager;
    private Boolean mDualPane = true;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.new_map, container, false);

        viewModel = ViewModelProviders.of(getActivity()).get(PoisViewModel.class);

        // check if we need to show toolbar with back button. happens in portrait mode where its a separate screen
        mDualPane = BaseActivity.isDualPane((BaseActivity)getActivity());

        if (!mDualPane) {
            // set up toolbar with back button
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                setHasOptionsMenu(true); // allow press back button
                Toolbar toolbar = rootView.findViewById(R.id.toolbar);
                toolbar.setVisibility(View.VISIBLE);
                activity.setSupportActionBar(toolbar);
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
            // in single pane mode this fragment hosts the POI bottom sheet itself
            initiatePoiBottomSheet(rootView.findViewById(R.id.bottom_sheet55), rootView.findViewById(R.id.audio_player_frame), false);
        }

        mIconManager = IconManager.getInstance(getContext());

        return rootView;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        Log.d(TAG, "onMapReady()");

        // should the location button be shown to center to user
        setDisplayCenterMeButton(true);

        // A non-null POI gets a marker if it lacks one, then is highlighted; null clears the
        // highlight, refits the camera and hides the bottom sheet.
        viewModel.getActivePoi().observe(this, poiModel -> {
            Log.d(TAG, "getActivePoi() observed: " + poiModel);
            if (poiModel != null) {
                setupPoiForMap(poiModel);
                onPoiSelected(poiModel.getId());
            } else {
                // no poi selected - reset marker and fit to screen
                setMarkerState(activeMarker, markerIconList, IconManager.STATE_NORMAL);
                activeMarker = null;
                fitToScreen(null);
                hidePoiBottomSheet();
            }
        });

        // A detail-only window never observes the filtered list, so the map shows only the active
        // POI.
        if(!viewModel.isDetailOnlyWindow()) {
            viewModel.getFilteredPoiList().observe(this, poiModels -> {
                Log.d(TAG, "getFilteredPoiList().observe. size: " + poiModels.size());
                loadPoiListToMap(poiModels);
            });
        }

    }

    /**
     * triggered when observed that we have a changed list of POIs
     */
    private void loadPoiListToMap(List<PoiModel2> poiList) {
        Log.d(TAG, "loadPoiListToMap()");

        // clear() removes the markers from the map, so both lookup maps and the active marker go
        // with them and every POI of the new list is drawn again.
        mapboxMap.clear(); // remove previous old markers
        poiCategoryMarkerList.clear();
        markerIconList.clear();
        activeMarker = null;

        loadPoisBottomSheet(poiList, true);

        for (PoiModel2 poi : poiList) {
            setupPoiForMap(poi);
        }
        // the active POI's new marker is drawn selected, so it is the one to reset later
        PoiModel2 activePoi = viewModel.getActivePoi().getValue();
        if (activePoi != null) activeMarker = poiCategoryMarkerList.get(activePoi.getId());

        fitToScreen(null);
    }

    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        // Id 0 is passed when the card is closed; the active-POI observer then treats a null value
        // as no selection.
        viewModel.setActivePoi(0);
    }

    private void setupPoiForMap(PoiModel2 poi) {
        // skip POIs that already have a marker
        if (poiCategoryMarkerList.get(poi.getId()) != null) {
            return;
        }

        // A new marker starts selected (state 1) only when its own POI is the active one.
        PoiModel2 activePoi = viewModel.getActivePoi().getValue();
        int state = activePoi == null || activePoi.getId() != poi.getId() ? IconManager.STATE_NORMAL : IconManager.STATE_SELECTED;

        IconManager.MyIcon icon = mIconManager.getPoiCategoryMyIcon(poi.getCatId());

        // POIs whose category has no icon get no marker and so cannot be clicked or highlighted.
        if (icon != null) {
            Marker m = mapboxMap.addMarker(
                    new MarkerOptions()
                            .position(poi.getMapboxLatLng())
                            .icon(icon.getIcon(state))
                            .setSnippet(String.valueOf(poi.getId()))
                            .setTitle(MARKER_TYPE_CATEGORY)
            );

            // add marker to list
            poiCategoryMarkerList.put(poi.getId(), m);
            markerIconList.put(m, icon);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        Log.d(TAG, "onMarkerClick()");
        // Relies on every marker's snippet being a POI id string; any other snippet would make
        // valueOf throw NumberFormatException.
        Integer poiId = Integer.valueOf(marker.getSnippet());
        viewModel.setActivePoi(poiId);
        // Returning true consumes the click; selection then flows back through the active-POI
        // observer.
        return true;
    }

    @Override
    protected void onPoiSelected(int poiId) {
        super.onPoiSelected(poiId);
        Marker marker = poiCategoryMarkerList.get(poiId);
        // A POI without a marker, such as one lacking a category icon, is neither highlighted nor
        // centred on.
        if(marker == null) return;

        // The old marker is reset before the new one is set, so at most one marker is shown as
        // selected.
        setMarkerState(activeMarker, markerIconList, IconManager.STATE_NORMAL);
        activeMarker = marker;
        setMarkerState(marker, markerIconList, IconManager.STATE_SELECTED);

        // Moves the camera to the selected marker at zoom 10.
        setCameraPosition(marker.getPosition(), SINGLE_POI_ZOOM_LEVEL);
    }


    /**
     * switch on and off selected state for an icon
     */
    private void setMarkerState(Marker active, Map<Marker, IconManager.MyIcon> markerIconMap, int newState) {
        Log.d(TAG, "setMarkerState()");
        // reset previous icon resource
        if (active != null) {
            Log.d(TAG, "active ne null");
            IconManager.MyIcon icon = markerIconMap.get(active);
            if (icon != null) {
                Log.d(TAG, "icon ne null, settinu: " +newState);
                active.setIcon(icon.getIcon(newState));
            }
        }
    }

    /**
     * initializing fragment with given extras in intent
     * @param intent starting intent
     */
    public static PoisnewMapFragment newInstance(Intent intent) {
        PoisnewMapFragment f = new PoisnewMapFragment();

        // The fragment arguments come straight from the intent extras, which may be null.
        Bundle args = intent.getExtras();
        f.setArguments(args);
        return f;
    }

}
