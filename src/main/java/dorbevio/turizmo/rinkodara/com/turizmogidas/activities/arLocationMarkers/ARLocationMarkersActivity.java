package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the POIs that have a location over the camera image. Each POI is placed across the screen
 * by its bearing from the current location fix against the compass heading, which comes from the
 * accelerometer and the magnetometer. POIs outside the camera's horizontal field of view, and so
 * every POI behind the user, are hidden. Without a camera the background stays plain dark.
 */
public class ARLocationMarkersActivity extends BaseActivity implements SensorEventListener, SurfaceHolder.Callback {

    private static final String TAG = ARLocationMarkersActivity.class.getSimpleName();

    /**
     * Returned by getMarkerX for a POI that is not in front of the camera.
     */
    public static final float NOT_VISIBLE = -1f;
    /**
     * Used when there is no camera or it does not report its view angle.
     */
    public static final float DEFAULT_HORIZONTAL_FOV = 60f;

    private SensorManager sensorManager;
    private Camera camera;
    private float horizontalFov = DEFAULT_HORIZONTAL_FOV;

    private float[] gravity;
    private float[] geomagnetic;
    private final float[] rotationMatrix = new float[9];
    private final float[] remappedMatrix = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Compass heading of the camera in degrees from north, or null before the first sensor pair.
     */
    private Float heading = null;
    private Location currentLocation;

    private FrameLayout markersLayer;
    private TextView statusText;
    private final List<Marker> markers = new ArrayList<>();

    private static class Marker {
        PoiModel2 poi;
        View view;
        TextView distanceText;
        float distance;
        float bearing;
    }

    /**
     * Works out the horizontal screen position of a POI.
     *
     * @param bearing       bearing from the user to the POI, degrees from north
     * @param heading       compass heading the camera faces, degrees from north
     * @param horizontalFov the camera's horizontal field of view in degrees
     * @param screenWidth   width of the screen in pixels
     * @return the x position in pixels, with the screen centre straight ahead, or NOT_VISIBLE when
     * the POI lies outside the field of view (behind the user included)
     */
    public static float getMarkerX(float bearing, float heading, float horizontalFov, int screenWidth) {
        float diff = (bearing - heading) % 360f;
        if (diff > 180f) diff -= 360f;
        if (diff < -180f) diff += 360f;
        if (Math.abs(diff) > horizontalFov / 2f) return NOT_VISIBLE;
        return screenWidth / 2f + diff / horizontalFov * screenWidth;
    }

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
        // The compass axes below assume an upright phone.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ar_location_markers_act);
        setTitle(R.string.ar_title);

        markersLayer = findViewById(R.id.ar_markers_layer);
        statusText = findViewById(R.id.ar_status);
        SurfaceView preview = findViewById(R.id.ar_camera_preview);
        preview.getHolder().addCallback(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        loadMarkers();

        addLocationListener(locationCallback);
        requestLocationUpdates(true);
        if (getCurrentLocation() != null) {
            onLocation(getCurrentLocation());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (magnetometer != null) sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        removeLocationListener(locationCallback);
        releaseCamera();
        super.onDestroy();
    }

    // ===== POI MARKERS =====

    private void loadMarkers() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (PoiModel2 poi : new PoiDao().getAll()) {
            if (!poi.isLocation()) continue;
            // A POI that a purchase locks gets no marker, so AR does not open its detail.
            if (App.getInstance().getLockablePoisRepo().isLocked(poi.getId())) continue;

            Marker marker = new Marker();
            marker.poi = poi;
            marker.view = inflater.inflate(R.layout.ar_marker_item, markersLayer, false);
            ((TextView) marker.view.findViewById(R.id.ar_marker_name)).setText(Html.fromHtml(poi.getName()));
            marker.distanceText = marker.view.findViewById(R.id.ar_marker_distance);
            marker.view.setVisibility(View.GONE);
            final int poiId = poi.getId();
            marker.view.setOnClickListener(v -> startActivity(PoisnewDetailActivity.newInstance(this, poiId)));
            markersLayer.addView(marker.view);
            markers.add(marker);
        }
        Log.d(TAG, "POIs with location: " + markers.size());
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }
    };

    private void onLocation(Location location) {
        Log.d(TAG, "onLocation() " + location);
        currentLocation = location;
        statusText.setVisibility(View.GONE);
        for (Marker marker : markers) {
            Location target = marker.poi.getLocation();
            marker.distance = location.distanceTo(target);
            marker.bearing = location.bearingTo(target);
            marker.distanceText.setText(PrettyDistance.getString(marker.distance, 2, true));
        }
        placeMarkers();
    }

    /**
     * Moves every marker to its place for the current location and heading. Visible markers are
     * stacked from the bottom by distance, so the nearest sits lowest and labels do not overlap.
     */
    private void placeMarkers() {
        if (currentLocation == null || heading == null) return;
        int width = markersLayer.getWidth();
        int height = markersLayer.getHeight();

        List<Marker> visible = new ArrayList<>();
        for (Marker marker : markers) {
            float x = getMarkerX(marker.bearing, heading, horizontalFov, width);
            if (x == NOT_VISIBLE) {
                marker.view.setVisibility(View.GONE);
            } else {
                marker.view.setVisibility(View.VISIBLE);
                marker.view.setX(x - marker.view.getWidth() / 2f);
                visible.add(marker);
            }
        }

        Collections.sort(visible, (a, b) -> Float.compare(a.distance, b.distance));
        float y = height * 0.8f;
        for (Marker marker : visible) {
            y -= marker.view.getHeight();
            marker.view.setY(Math.max(0, y));
        }
    }

    // ===== COMPASS =====

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        if (gravity == null || geomagnetic == null) return;

        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            // The device is held upright with the camera facing forward, so the camera's axis is
            // remapped before the azimuth is read.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
            SensorManager.getOrientation(remappedMatrix, orientation);
            heading = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
            placeMarkers();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // ===== CAMERA BACKGROUND =====

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) return;
            // The preview is turned to portrait, so the screen's width shows the camera's
            // vertical view angle.
            try {
                float angle = camera.getParameters().getVerticalViewAngle();
                if (angle > 0) horizontalFov = angle;
            } catch (RuntimeException e) {
                Log.d(TAG, "no view angle: " + e.getMessage());
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "no camera image: " + e.getMessage());
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
