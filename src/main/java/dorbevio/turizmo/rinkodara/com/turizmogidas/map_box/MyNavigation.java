package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the user along a route track. It holds no Context: location fixes come in through
 * newLocation and every decision goes out through the NavigationListener.
 * <p>
 * Started, it reports onStarted, then error 501 while there is no track, error 502 while there is
 * no location fix, and onRunning once it has both. While running, each fix asks for a camera move;
 * a fix farther than OFF_TRACK_DISTANCE_M from the track reports onOutOfTrack with the distance,
 * every OFF_TRACK_ALERT_FIXES consecutive such fixes also report onOutOfTrackRepeated, and the
 * first fix back near the track reports onBackOnTrack. Entering a POI's geofence reports that POI
 * once per entry. stop reports onStopped when navigation was started.
 */
public class MyNavigation {
    private static final String TAG = MyNavigation.class.getSimpleName();

    public static final int ERROR_NO_TRACK = 501;
    public static final int ERROR_NO_LOCATION = 502;

    /**
     * Distance from the track, in metres, beyond which the user counts as off track.
     */
    public static final int OFF_TRACK_DISTANCE_M = 50;
    /**
     * Consecutive off-track fixes after which the alert is given (and again after as many more).
     */
    public static final int OFF_TRACK_ALERT_FIXES = 3;
    /**
     * Geofence radius for a POI whose route gives none.
     */
    public static final int DEFAULT_GEOFENCE_RADIUS_M = 30;

    private static final double EARTH_RADIUS_M = 6371000;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_RUNNING = 2;

    public interface NavigationListener {
        void onStarted();

        void onCameraMoveRequested(Location location);

        void onOutOfTrack(long distanceFromTrackMeters);

        void onOutOfTrackRepeated();

        void onBackOnTrack();

        void onError(int errorCode);

        void onRunning();

        void onPoiGeofenceTriggered(PoiModel2 poiModel2);

        void onStopped();
    }

    private final NavigationListener listener;
    private List<LatLng> track = new ArrayList<>();
    private List<PoiModel2> pois = new ArrayList<>();
    private Location lastLocation;
    private int state = STATE_STOPPED;
    private int lastError = 0;
    private boolean offTrack = false;
    private int offTrackFixes = 0;
    private final Set<Integer> poisInside = new HashSet<>();

    public MyNavigation(NavigationListener listener) {
        this.listener = listener;
    }

    public void setPois(List<PoiModel2> pois) {
        this.pois = pois == null ? new ArrayList<>() : pois;
    }

    public void setRouteTrack(List<LatLng> track) {
        Log.d(TAG, "setRouteTrack() points: " + (track == null ? 0 : track.size()));
        this.track = track == null ? new ArrayList<>() : track;
        if (state == STATE_WAITING) checkReady();
    }

    public void toggleNavigation() {
        if (state == STATE_STOPPED) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        Log.d(TAG, "start()");
        if (state != STATE_STOPPED) return;
        state = STATE_WAITING;
        lastError = 0;
        offTrack = false;
        offTrackFixes = 0;
        poisInside.clear();
        listener.onStarted();
        // onStarted may already have delivered a fix, which moves on to running by itself.
        if (state == STATE_WAITING) checkReady();
    }

    public void stop() {
        Log.d(TAG, "stop()");
        if (state == STATE_STOPPED) return;
        state = STATE_STOPPED;
        // A new start waits for a new fix.
        lastLocation = null;
        offTrack = false;
        offTrackFixes = 0;
        poisInside.clear();
        listener.onStopped();
    }

    public void newLocation(Location location) {
        if (location == null) return;
        lastLocation = location;
        if (state == STATE_STOPPED) return;
        if (state == STATE_WAITING) {
            checkReady();
            return;
        }
        follow(location);
    }

    /**
     * Reports the first missing input as an error (each error once until it changes), or goes
     * running when the track and a fix are both there.
     */
    private void checkReady() {
        int error = 0;
        if (track.isEmpty()) {
            error = ERROR_NO_TRACK;
        } else if (lastLocation == null) {
            error = ERROR_NO_LOCATION;
        }
        if (error != 0) {
            if (error != lastError) {
                lastError = error;
                listener.onError(error);
            }
            return;
        }
        lastError = 0;
        state = STATE_RUNNING;
        listener.onRunning();
        follow(lastLocation);
    }

    private void follow(Location location) {
        listener.onCameraMoveRequested(location);
        if (state != STATE_RUNNING) return;

        long distance = Math.round(distanceToTrack(location.getLatitude(), location.getLongitude(), track));
        if (distance > OFF_TRACK_DISTANCE_M) {
            offTrack = true;
            offTrackFixes++;
            listener.onOutOfTrack(distance);
            if (state == STATE_RUNNING && offTrackFixes % OFF_TRACK_ALERT_FIXES == 0) {
                listener.onOutOfTrackRepeated();
            }
        } else if (offTrack) {
            offTrack = false;
            offTrackFixes = 0;
            listener.onBackOnTrack();
        }
        if (state != STATE_RUNNING) return;

        checkGeofences(location);
    }

    private void checkGeofences(Location location) {
        for (PoiModel2 poi : new ArrayList<>(pois)) {
            if (!poi.isLocation()) continue;
            Integer radius = poi.getGeofenceRadius();
            int r = (radius == null || radius <= 0) ? DEFAULT_GEOFENCE_RADIUS_M : radius;
            float[] result = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    poi.getLat(), poi.getLon(), result);
            if (result[0] <= r) {
                if (poisInside.add(poi.getId())) {
                    Log.d(TAG, "geofence entered: poi " + poi.getId());
                    listener.onPoiGeofenceTriggered(poi);
                    if (state != STATE_RUNNING) return;
                }
            } else {
                poisInside.remove(poi.getId());
            }
        }
    }

    /**
     * Shortest distance in metres from a point to the track's line, on a local flat projection
     * around the point (good for the few kilometres a route spans). A one-point track gives the
     * distance to that point.
     */
    static double distanceToTrack(double lat, double lon, List<LatLng> track) {
        double cosLat = Math.cos(Math.toRadians(lat));
        double best = Double.MAX_VALUE;
        double prevX = 0, prevY = 0;
        for (int i = 0; i < track.size(); i++) {
            LatLng p = track.get(i);
            double x = Math.toRadians(p.getLongitude() - lon) * cosLat * EARTH_RADIUS_M;
            double y = Math.toRadians(p.getLatitude() - lat) * EARTH_RADIUS_M;
            double d = (i == 0) ? Math.hypot(x, y) : distanceToSegment(prevX, prevY, x, y);
            if (d < best) best = d;
            prevX = x;
            prevY = y;
        }
        return best;
    }

    /**
     * Distance from the origin to the segment (ax,ay)-(bx,by).
     */
    private static double distanceToSegment(double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay;
        double lengthSq = dx * dx + dy * dy;
        double t = lengthSq == 0 ? 0 : -(ax * dx + ay * dy) / lengthSq;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }
}
