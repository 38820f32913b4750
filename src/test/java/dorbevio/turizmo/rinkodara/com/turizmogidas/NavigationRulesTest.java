/*
 * Checks three navigation pieces with plain inputs and no screen. The first is MyNavigation's
 * callbacks as fixes move along a two-point track that runs past a POI. The second is
 * MapsHelper.decodeGPX on a small GPX file written to a temp file. The third is a CacheController
 * caching and then removing one media file served by a local ApiServer. The navigation test
 * records each callback as a short string in call order and compares the whole sequence at the
 * end, so any extra, missing or reordered callback fails it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MyNavigation;

/** The navigation rules: MyNavigation's decisions on a made track, decodeGPX, caching one media file. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    /**
     * Builds a fix with only latitude and longitude set, which is all the navigation test feeds
     * in.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void navigationDecidesOffTrackBackOnTrackAndGeofence() {
        List<String> told = new ArrayList<>();
        // Camera move requests are ignored, so the recorded list holds only the decisions under
        // test.
        MyNavigation nav = new MyNavigation(new MyNavigation.NavigationListener() {
            public void onStarted() { told.add("started"); }
            public void onCameraMoveRequested(Location location) { }
            public void onOutOfTrack(long metres) { told.add("off " + metres); }
            public void onOutOfTrackRepeated() { told.add("repeated"); }
            public void onBackOnTrack() { told.add("back"); }
            public void onError(int errorCode) { told.add("error " + errorCode); }
            public void onRunning() { told.add("running"); }
            public void onPoiGeofenceTriggered(PoiModel2 poi) { told.add("poi " + poi.getId()); }
            public void onStopped() { told.add("stopped"); }
        });
        // POI 7 lies on the track's latitude at longitude 25.01. At latitude 54 a degree of
        // longitude is about 65.4 km, so 0.0001° is about 6.5 m, and the fixes at 25.0101 and
        // 25.0102 are about 6.5 m and 13 m away, both inside the 30 m radius.
        PoiModel2 poi = new PoiModel2();
        poi.setId(7);
        poi.lat = 54.0;
        poi.lon = 25.01;
        poi.setGeofenceRadiusInRoute(30);
        nav.setPois(Collections.singletonList(poi));

        // Navigation is started before any track or fix is given; the expected list shows errors
        // 501 and 502 after this first start and running only after the first fix.
        nav.toggleNavigation();
        nav.setRouteTrack(Arrays.asList(new LatLng(54.0, 25.0), new LatLng(54.0, 25.02)));
        nav.newLocation(at(54.0, 25.0));
        // 0.001° of latitude is about 111.2 m, reported as 111; three such fixes in a row give
        // three off-track calls and then one repeated call.
        for (int i = 0; i < 3; i++) nav.newLocation(at(54.001, 25.005));   // ~111 m north of the track
        // Coming back to about 22 m from the line counts as on track and gives a single back call.
        nav.newLocation(at(54.0002, 25.005));                                // ~22 m: on the track
        nav.newLocation(at(54.0, 25.0101));                                  // inside the POI's 30 m
        nav.newLocation(at(54.0, 25.0102));                                  // still inside: once per entry
        nav.toggleNavigation();
        // On this second start the track is still set, so the expected list shows only error 502
        // before running, where the first start also gave 501.
        nav.toggleNavigation();                                              // started again: waits for a new fix
        nav.newLocation(at(54.0, 25.0));
        assertEquals(Arrays.asList("started", "error 501", "error 502", "running", "off 111", "off 111", "off 111", "repeated",
                "back", "poi 7", "stopped", "started", "error 502", "running"), told);
    }

    @Test
    public void decodeGpxReadsTrackAndRoutePointsInOrder() throws Exception {
        // The file holds a track segment of two points, one with an elevation child and one
        // self-closing, then a route with one point.
        File gpx = File.createTempFile("small", ".gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<trk><trkseg><trkpt lat=\"54.1\" lon=\"25.2\"><ele>100</ele></trkpt><trkpt lat=\"54.3\" lon=\"25.4\"/>"
                + "</trkseg></trk><rte><rtept lat=\"54.5\" lon=\"25.6\"/></rte></gpx>").getBytes("UTF-8"));
        List<LatLng> points = MapsHelper.decodeGPX(gpx);
        // All three points are kept, track points before route points, so index 0 is the first
        // trkpt and index 2 the single rtept.
        assertEquals(3, points.size());
        assertEquals(54.1, points.get(0).getLatitude(), 1e-9);
        assertEquals(25.6, points.get(2).getLongitude(), 1e-9);
    }

    @Test
    public void cacheThenRemoveOneMediaFile() throws Exception {
        // The media record below points at this server's base URL; the finally block stops the
        // server even when an assertion fails.
        ApiServer api = Host.startApiServer();
        try {
            String url = api.getBaseUrl() + "/media/route1.gpx";
            int id = new MediaDao().create(new MediaModel.Builder().addFile(url).build());
            MediaModel media = MediaModel.byId(id);
            // The test expects 0 from cacheNow for this download.
            assertEquals(0, new CacheController.Builder(media).build().cacheNow());
            // The record is read again by id, so the path checked is the one stored for that id,
            // not a field on the earlier object.
            File local = new File(MediaModel.byId(id).getLocalPath());
            assertTrue(local.exists() && local.getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
            // The served route1.gpx decodes to 17 points, which shows the whole file was written
            // locally.
            assertEquals(17, MapsHelper.decodeGPX(local).size());

            // Removal runs on a freshly read record; afterwards the file must be gone and the
            // record no longer marked cached.
            new CacheController.Builder(MediaModel.byId(id)).build().removeCache();
            assertFalse(local.exists());
            assertFalse(MediaModel.byId(id).isCached());
        } finally {
            api.stop();
        }
    }
}
