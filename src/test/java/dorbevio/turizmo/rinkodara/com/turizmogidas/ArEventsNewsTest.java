/*
 * Robolectric tests of the augmented-reality screen, the event list and news detail, each starting
 * from a first run in English against a local API server that is stopped after the test. The AR
 * tests share one path: openArWithFix gives the device sensors and a camera, walks through the
 * home screen's safety dialog and feeds a GPS location, then face sends readings for a chosen
 * compass heading and marker picks a marker view out of the marker layer. The event and news tests
 * open their screens from home or from FirestoreHandler data and bind adapter rows by hand to read
 * what a row shows.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeNewsListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

@RunWith(RobolectricTestRunner.class)
public class ArEventsNewsTest {
    /**
     * Started before each test and stopped after it, so no test sees another test's server.
     */
    private ApiServer api;
    private HomeActivity home;

    @Before
    public void firstRun() throws Exception {
        api = Host.startApiServer();
        // The first run in English decides which language's events and news the tests below see.
        home = (HomeActivity) Host.firstRun("en");
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Gives the device a compass and a camera, opens AR through Home's safety dialog, and gives a fix south of the Gates of Dawn. */
    private Activity openArWithFix() throws Exception {
        // Both sensor types are registered because face later sends events on exactly these two,
        // and they must exist before the AR screen looks them up.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The camera feature and both permissions are set before the menu action, so the AR screen
        // is not turned away for lack of them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.augumented_reality, 0);
        // Idling lets the menu action put up the safety dialog, which is then found by its
        // "ARSafety" tag.
        Host.idle(0);
        DialogFragment safety = (DialogFragment) home.getFragmentManager().findFragmentByTag("ARSafety");
        ((AlertDialog) safety.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The positive button asked for the AR activity; it is taken from the started intents and
        // run.
        Activity ar = Host.start(Host.nextActivity());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.6700);
        fix.setLongitude(25.2894);
        // The location goes through the GPS provider of the shadow LocationManager, and idling
        // lets the screen take it before any heading is sent.
        shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.idle(0);
        return ar;
    }

    /** The phone held upright with its camera facing the given compass heading (two readings, as sensors report on). */
    private static void face(Activity ar, double headingDegrees) {
        for (int i = 0; i < 2; i++) read(ar, headingDegrees);
    }

    private static void read(Activity ar, double headingDegrees) {
        SensorManager sensors = (SensorManager) ar.getSystemService(Context.SENSOR_SERVICE);
        // Heading 0 is north and 90 is east, in degrees, turned into radians for sin and cos.
        double h = Math.toRadians(headingDegrees);
        Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Gravity lies wholly on the device's y axis, which holds the phone upright with its back
        // camera looking horizontally.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 9.81f, 0}).build(), acc);
        // Only the horizontal field part turns with the heading: at 0 it is (0, -20) on x and z,
        // pointing out of the phone's back, so the camera faces north; at 90 it is (-20, 0), north
        // lies to the phone's left and the camera faces east. The -40 on y is the part pointing
        // down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag,
                new float[]{(float) (-20 * Math.sin(h)), -40, (float) (-20 * Math.cos(h))}).build(), mag);
        // Idling after each pair lets the screen apply the new heading to its markers before
        // anything is read.
        Host.idle(0);
    }

    /** The marker of a POI up to 9 (markers follow the POI table's order; route 3's locked 10, 11 and 13 have none). */
    private static View marker(Activity ar, int poiId) {
        // Markers sit in the layer by POI id starting at 1: POI 4 is child 3.
        return ((ViewGroup) ar.findViewById(R.id.ar_markers_layer)).getChildAt(poiId - 1);
    }

    @Test
    public void arShowsCameraAndPoiMarkersWhoseTapOpensDetail() throws Exception {
        Activity ar = openArWithFix();
        SurfaceView preview = ar.findViewById(R.id.ar_camera_preview);
        // The fake surface holder's callbacks are run by hand so the screen gets its
        // surfaceCreated call and starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is read from a private field named "camera"; getDeclaredField looks only at
        // fields declared in the activity's own class.
        java.lang.reflect.Field cameraField = ar.getClass().getDeclaredField("camera");
        cameraField.setAccessible(true);
        assertTrue(shadowOf((Camera) cameraField.get(ar)).isPreviewing());

        face(ar, 0);
        List<String> texts = Host.texts(ar);
        int gates = texts.indexOf("Gates of Dawn");
        // The text right after the name is read as that POI's distance label.
        assertEquals("500 m", texts.get(gates + 1));
        assertTrue(texts.contains("Hotel \"Senamiestis\""));

        marker(ar, 4).performClick();
        Intent detail = Host.nextActivity();
        // A marker tap starts the POI detail screen with the POI id in the "poiId" extra.
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("poiId", 0));
    }

    @Test
    public void arGivesNoMarkerToAPoiThatAPurchaseLocks() throws Exception {
        Activity ar = openArWithFix();
        face(ar, 264); // toward Trakai, where route 3 has a price and a purchase link
        List<String> texts = Host.texts(ar);
        // Putting all texts in the message shows what the screen held if the assertion fails.
        assertTrue(texts.toString(), texts.contains("Trakai Island Castle"));
        // These two names are absent, while the castle from the same route is shown.
        assertFalse(texts.contains("Peninsula Castle"));
        assertFalse(texts.contains("Karaim Ethnographic Exhibition"));

        // POI 9 is on route 3 but is not one of the locked ones, so it keeps its marker and its
        // tap still works.
        marker(ar, 9).performClick();
        assertEquals(9, Host.nextActivity().getIntExtra("poiId", 0));
    }

    @Test
    public void eventListShowsFirestoreEventsSortedByDate() throws Exception {
        // The link's click handler is called directly, with a null view.
        home.onAllEventsLinkClick(null);
        Activity events = Host.start(Host.nextActivity());
        RecyclerView list = events.findViewById(R.id.event_list_recycler);
        assertEquals("English events only", 3, list.getAdapter().getItemCount());
        String texts = Host.texts(events).toString();
        // The event names, dates and places come joined in one list, the earlier date first.
        assertTrue(texts, texts.contains("Crafts fair, 2030-03-02, Cathedral Square, Castle festival, 2030-05-23, Trakai Island Castle"));
    }

    @Test
    public void anEventWithoutAStartDateIsListedLast() throws Exception {
        // The new event has a name and "en" among its active languages but no start date field.
        FirebaseFirestore.getInstance().collection(FirestoreHandler.COLLECTION_EVENTS).document("ev5")
                .set(new HashMap<>(Map.of("name", Map.of("en", "Open day"), "activeLangs", Arrays.asList("en"))));
        home.onAllEventsLinkClick(null);
        Activity events = Host.start(Host.nextActivity());
        RecyclerView.Adapter adapter = ((RecyclerView) events.findViewById(R.id.event_list_recycler)).getAdapter();
        // Four rows now: the three English events and the new one.
        assertEquals(4, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(events.findViewById(R.id.event_list_recycler), 0);
        // Binding position 3, the last row, shows which event ended up at the end of the order.
        adapter.bindViewHolder(row, 3);
        assertEquals("Open day", ((TextView) row.itemView.findViewById(R.id.event_name)).getText().toString());
    }

    @Test
    public void newsTapOpensDetailThatSharesItsLink() throws Exception {
        // A one-element array holds the callback's result, since a lambda can only capture
        // effectively final locals.
        List<NewsModel>[] received = new List[1];
        FirestoreHandler.getNewsList(10, data -> received[0] = data);
        // Idling lets the Firestore callback run and fill received before it is read.
        Host.idle(0);
        RecyclerView.Adapter adapter = new HomeNewsListAdapter(home, received[0]);
        RecyclerView parent = home.findViewById(R.id.rv_types);
        // The home screen's RecyclerView only serves as the parent the row is inflated against.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();

        Activity detail = Host.start(Host.nextActivity());
        // Only the texts from the title to the end are compared, so whatever the screen shows
        // before the title does not matter.
        assertEquals(Arrays.asList("New audio guide", "2030-04-10", "An audio guide for Trakai castle."),
                Host.texts(detail).subList(Host.texts(detail).indexOf("New audio guide"), Host.texts(detail).size()));
        shadowOf(detail).clickMenuItem(R.id.share);
        Intent chooser = Host.nextActivity();
        // The share action starts a chooser; the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.delfi.lt", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unknownNewsIdShowsNotFoundAndCloses() throws Exception {
        Activity detail = Host.start(NewsDetailActivity.getInstance(home, "no-such-news"));
        // An id with no news behind it gives a toast and closes the detail screen.
        assertEquals("Object not found", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void markersArePlacedByBearingAgainstHeading() throws Exception {
        Activity ar = openArWithFix();
        face(ar, 0);
        View ahead = marker(ar, 4);
        View left = marker(ar, 8);
        // The centre is half the marker layer's width.
        int centre = ar.findViewById(R.id.ar_markers_layer).getWidth() / 2;
        assertEquals(View.VISIBLE, ahead.getVisibility());
        // Facing north, marker 4's middle lies within 5 px of the layer's centre.
        assertEquals(centre, ahead.getX() + ahead.getWidth() / 2f, 5);
        assertEquals(View.VISIBLE, left.getVisibility());
        // Marker 8's middle lies more than 40 px left of the centre while the phone faces north.
        assertTrue(left.getX() + left.getWidth() / 2f < centre - 40);

        // Turned to face south, both markers are behind the camera and are hidden as GONE.
        face(ar, 180);
        assertEquals(View.GONE, ahead.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
    }
}
