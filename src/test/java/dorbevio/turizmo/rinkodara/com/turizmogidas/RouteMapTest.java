/*
 * Tests route 1's map screen, live navigation, offline caching and the GPX export under
 * Robolectric. setUp starts the API server, plays sounds as 60-second media, does the English
 * first run and opens route 1's detail. Every test starts from that detail, and openMap goes on
 * from it through the map menu item. The map helper waits for the MapView's asynchronous map. The
 * fix helper feeds GPS locations after a pause, so the navigation test alternates between giving
 * fixes and reading the alert label.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;

/** From route 1's detail: the map, navigation, caching the route, the GPX download. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
    private ApiServer api;
    /**
     * Route 1's detail screen. openMap, the cache menu and the GPX menu all act on this activity.
     */
    private Activity detail;

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
        // Sounds report a 60 s duration, so a sound started in a test is still playing until the
        // test ends it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Host.firstRun("en");
        detail = Host.start(RoutesnewActivity.newInstance(RuntimeEnvironment.getApplication(), "routeClick", 1, -1));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The one-slot array lets the lambda store the map; the result is null if the callback has not
     * run by the time the idle returns.
     */
    private static MapboxMap map(Activity activity) throws InterruptedException {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        Host.idle(0);
        return map[0];
    }

    /**
     * The map menu item of the detail starts the map activity, which is taken from the
     * started-activity queue and run.
     */
    private Activity openMap() throws Exception {
        shadowOf(detail).clickMenuItem(R.id.menu_map);
        return Host.start(Host.nextActivity());
    }

    private static void fix(Activity activity, double lat, double lon) {
        Host.idle(2500); // the app asks for a fix at most every 2 s
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp marks the fix as current rather than stale.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Host.idle(0);
    }

    /**
     * A hidden label reads as an empty string, so the assertions can treat "no alert shown" as "".
     */
    private static String label(Activity activity) {
        TextView label = activity.findViewById(R.id.alert_label);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    /**
     * Route 1's map draws five numbered stop markers and the track decoded from its stored GPX
     * file. Tapping the second marker selects that stop. The route-list map, opened separately,
     * shows one marker for each of the four listed routes.
     */
    @Test
    public void mapShowsNumberedStopsAndTrackAndAMarkerTapSelectsItsPoi() throws Exception {
        Activity screen = openMap();
        MapboxMap map = map(screen);
        // The track is added after the map is ready, so the test waits for it instead of checking
        // at once.
        assertTrue(Host.await(() -> !map.getPolylines().isEmpty()));
        assertEquals(5, map.getMarkers().size());
        File gpx = new File(new RouteDao().get(1).getGpxMedia().getLocalPath());
        // Compares against the app's own decoder run on the same local file, so the drawn polyline
        // must match the GPX point for point.
        assertEquals(MapsHelper.decodeGPX(gpx), map.getPolylines().get(0).getPoints());

        map.performMarkerClick(map.getMarkers().get(1));
        Host.idle(0);
        assertTrue(Host.texts(screen).contains("2. St. Anne's Church"));

        MapboxMap routesMap = map(Host.start(RoutesnewMapActivity.newInstance(detail, "routeList", -1)));
        assertEquals(4, routesMap.getMarkers().size());
    }

    /**
     * Replacing the map screen's content and popping it back builds the MapView again. The
     * location component must be switched on again on the new map.
     */
    @Test
    public void aMapViewMadeAgainOnBackShowsTheLocationOnItsNewMap() throws Exception {
        // Granted before the map opens, so the first map already shows the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = openMap();
        assertTrue(map(screen).getLocationComponent().isLocationComponentActivated());
        FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        Host.idle(0);

        assertTrue(map(screen).getLocationComponent().isLocationComponentActivated());
    }

    /**
     * Starting navigation shows a GPS wait, a fix on the track clears it, and three fixes east of
     * the track raise an off-track alert with vibration and sound. The notification's stop action
     * then ends navigation, so a later off-track fix shows nothing.
     */
    @Test
    public void navigationFollowsFixesAndStopsFromTheNotification() throws Exception {
        Activity screen = openMap();
        MapboxMap map = map(screen);
        assertTrue(Host.await(() -> !map.getPolylines().isEmpty()));
        // The permission is granted only after the map opens, so it is in place when navigation
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.action_icon_navigate).performClick();
        Host.idle(0);
        assertEquals("Waiting for GPS…", label(screen));

        // The first fix is at the route's start, which is also the start latitude checked in
        // RouteScreensTest, so no alert shows and stop 1 is listed.
        fix(screen, 54.67438, 25.28937);
        assertEquals("", label(screen));
        assertTrue(Host.texts(screen).contains("1. Gates of Dawn"));
        MediaPlayer[] alarm = new MediaPlayer[1];
        // Captures the next media player created, which is the alarm sound started by the
        // off-track alert.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarm[0] = player);
        // Three fixes about 0.01° of longitude east of the start, each 0.0001° further east, put
        // the device off the track.
        for (int i = 0; i < 3; i++) fix(screen, 54.67438, 25.2994 + i * 0.0001);
        assertTrue(label(screen), label(screen).startsWith("You are off the track by"));
        assertEquals(500, shadowOf((android.os.Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Finishing the alarm must release its player, which the END state shows.
        shadowOf(alarm[0]).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm[0]).getState());
        fix(screen, 54.67438, 25.28937);
        assertEquals("You are back on the track", ShadowToast.getTextOfLatestToast());

        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The second notification action stops navigation. It sends a pending intent to a service,
        // which runServices then runs once.
        notification.actions[1].actionIntent.send();
        assertEquals(1, Host.runServices());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        fix(screen, 54.67438, 25.2994);
        // With navigation stopped, the same off-track fix that raised the alert before now leaves
        // the label empty.
        assertEquals("", label(screen));
    }

    /**
     * Caching route 1 downloads every media file and one offline map region tagged with the
     * route's id. Clicking the cache item again deletes both the data and the files.
     */
    @Test
    public void cachingARouteStoresItsMediaAndDeletingRemovesThem() throws Exception {
        shadowOf(detail).clickMenuItem(R.id.menu_cache);
        Host.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The cache item is disabled while the caching service is still pending.
        assertFalse(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cache).isEnabled());
        // Runs the one pending caching service, which does the downloads.
        assertEquals(1, Host.runServices());
        RouteModel route = new RouteDao().get(1);
        assertTrue(route.isCached());
        for (MediaModel media : route.getAllMedia()) {
            // The media URL serves as the failure message, so a missing file names the media it
            // came from.
            assertTrue(media.getAnyUrl(), new File(media.getLocalPath()).exists());
        }
        // Kept before deleting, so the test can check afterwards that this exact file is gone.
        String audio = route.getAudioMedia().getLocalPath();
        OfflineRegion[][] regions = new OfflineRegion[1][];
        OfflineManager.getInstance(detail).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            public void onList(OfflineRegion[] offlineRegions) { regions[0] = offlineRegions; }
            public void onError(String error) { }
        });
        assertEquals(1, regions[0].length);
        // The region metadata is JSON whose regionId must be 1, the cached route's id.
        assertEquals(1, new JSONObject(new String(regions[0][0].getMetadata())).getInt("regionId"));

        // With the route now cached, the same menu item deletes the cached data at once, with no
        // dialog or service.
        shadowOf(detail).clickMenuItem(R.id.menu_cache);
        assertEquals("Saved route data deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new RouteDao().get(1).isCached());
        assertFalse(new File(audio).exists());
    }

    /**
     * The export runs in the background, so the test waits for its toast. It then checks for the
     * file under Downloads, named after the route's GPX file.
     */
    @Test
    public void gpxDownloadCopiesTheTrackToDownloads() throws Exception {
        shadowOf(detail).clickMenuItem(R.id.menu_download_gpx);
        assertTrue(Host.await(() -> "GPX file saved to Downloads".equals(ShadowToast.getTextOfLatestToast())));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vilniusoldtownw.gpx");
        assertTrue(copy.exists());
    }
}
