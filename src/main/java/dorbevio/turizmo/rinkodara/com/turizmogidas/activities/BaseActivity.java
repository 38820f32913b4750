package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the chosen language, window colours and cutouts, Up as Back, sharing, the
 * storage permission and the device location, which fragments and adapters subscribe to.
 */
public abstract class BaseActivity extends AppCompatActivity implements HasDefaultViewModelProviderFactory {

    private static final int REQUEST_LOCATION_PERMISSION = 12;
    private static final int REQUEST_FILE_PERMISSION = 4;
    private static final int LOCATION_NOTIFICATION_ID = 4412;
    private static final long LOCATION_MIN_TIME_MS = 2000;
    private static final float LOCATION_MIN_DISTANCE_M = 1;

    /**
     * Told about location fixes. A listener may remove itself from inside its own callback.
     */
    public interface LocationCallback {
        void onLocationChanged(Location location);

        /**
         * The user refused the location permission.
         */
        default void onPermissionsRefused() {
        }

        /**
         * Location updates were stopped from the ongoing notification's stop action.
         */
        default void onListeningStopped() {
        }
    }

    public interface FilePermissionCallback {
        void onResult(boolean granted);
    }

    private final List<LocationCallback> locationListeners = new ArrayList<>();
    private LocationManager locationManager;
    private Location currentLocation;
    private boolean listeningLocation = false;
    private Notification locationNotification;
    private FilePermissionCallback filePermissionCallback;

    protected abstract String tag();

    /**
     * ViewModelProviders.of(activity) creates the screens' AndroidViewModels with the application.
     */
    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new ViewModelProvider.AndroidViewModelFactory(getApplication());
    }

    /**
     * True for screens that show or follow the device location.
     */
    protected abstract boolean usesGPS();

    /**
     * Status bar colour; the window's current colour by default. 0 (transparent) lets the content
     * draw under the status bar.
     */
    public int getStatusbarColor() {
        return getWindow().getStatusBarColor();
    }

    /**
     * Navigation bar colour; the window's current colour by default.
     */
    public int getNavigationColor() {
        return getWindow().getNavigationBarColor();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag(), "BaseActivity.onCreate() usesGPS=" + usesGPS());
        LocalBroadcastManager.getInstance(this).registerReceiver(stopLocationReceiver,
                new IntentFilter(LocationUpdatesService.ACTION_STOP_LOCATION_UPDATES));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopLocationReceiver);
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * The colours are applied once the content is set, when the window has read its theme.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applySystemBarColors();
    }

    private void applySystemBarColors() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusbarColor = getStatusbarColor();
        window.setStatusBarColor(statusbarColor);
        if (Color.alpha(statusbarColor) == 0) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setNavigationBarColor(getNavigationColor());
    }

    /**
     * Call before setContentView. The mode is a WindowManager.LayoutParams
     * LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value (1 = short edges, 2 = never).
     */
    protected void expandThroughCutouts(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = mode;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * Phones (smallest width under 600dp) stay in portrait; tablets may rotate.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    protected void forcePortraitModeOnSmallScreens() {
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * True when the layout has a map pane (R.id.mapFrame) beside the list.
     */
    public boolean isDualPane() {
        return findViewById(R.id.mapFrame) != null;
    }

    public static boolean isDualPane(BaseActivity activity) {
        return activity != null && activity.isDualPane();
    }

    /**
     * True when the fragment in the container is of the given class.
     */
    public boolean isCurrentFragment(Class<?> fragmentClass, int containerId) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        return fragment != null && fragmentClass.isInstance(fragment);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void shareURL(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.core_share_via)));
    }

    /**
     * Asks for the storage permissions and tells the callback whether they are granted. From
     * Android 10 the app writes only to its own storage, which needs no permission.
     */
    public void openFileReadPermissionDialog(FilePermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onResult(true);
            return;
        }
        filePermissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_FILE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (hasLocationPermission()) {
                startLocationUpdates();
            } else {
                Log.d(tag(), "location permission refused");
                for (LocationCallback listener : new ArrayList<>(locationListeners)) {
                    listener.onPermissionsRefused();
                }
            }
        } else if (requestCode == REQUEST_FILE_PERMISSION && filePermissionCallback != null) {
            FilePermissionCallback callback = filePermissionCallback;
            filePermissionCallback = null;
            callback.onResult(allGranted(grantResults));
        }
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ===== LOCATION =====

    public void addLocationListener(LocationCallback listener) {
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    /**
     * Once the last listener is gone the updates stop.
     */
    public void removeLocationListener(LocationCallback listener) {
        locationListeners.remove(listener);
        if (locationListeners.isEmpty()) {
            stopLocationUpdates();
        }
    }

    /**
     * Starts GPS and network location updates. Without the permission it is asked for when
     * mayAsk is true; false asks for nothing and starts only if it is already granted.
     */
    public void requestLocationUpdates(boolean mayAsk) {
        Log.d(tag(), "requestLocationUpdates(" + mayAsk + ")");
        if (hasLocationPermission()) {
            startLocationUpdates();
        } else if (mayAsk) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * The latest fix, or null when none is known yet.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * The ongoing notification shown while location updates run (its stop action reaches
     * LocationUpdatesService); null shows none.
     */
    public void setLocationNotification(Notification notification) {
        locationNotification = notification;
        if (listeningLocation) {
            showLocationNotification();
        }
    }

    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (listeningLocation) return;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider)) continue;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                currentLocation = last;
            }
            locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME_MS, LOCATION_MIN_DISTANCE_M,
                    locationListener, Looper.getMainLooper());
        }
        listeningLocation = true;
        Log.d(tag(), "location updates started");
        showLocationNotification();
    }

    private void stopLocationUpdates() {
        if (!listeningLocation) return;
        locationManager.removeUpdates(locationListener);
        listeningLocation = false;
        Log.d(tag(), "location updates stopped");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(LOCATION_NOTIFICATION_ID);
    }

    private void showLocationNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (locationNotification != null) {
            manager.notify(LOCATION_NOTIFICATION_ID, locationNotification);
        } else {
            manager.cancel(LOCATION_NOTIFICATION_ID);
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            // A copy, since listeners may remove themselves while being told.
            for (LocationCallback listener : new ArrayList<>(locationListeners)) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final BroadcastReceiver stopLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!listeningLocation) return;
            Log.d(tag(), "location updates stopped from the notification");
            stopLocationUpdates();
            for (LocationCallback listener : new ArrayList<>(locationListeners)) {
                listener.onListeningStopped();
            }
        }
    };
}
