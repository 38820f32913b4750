/*
 * Robolectric tests of the Home screen reached by Host.firstRun in English against a fresh
 * ApiServer. They cover the route and type lists, drawer navigation, the drawer header for a guest
 * and for a user, and the checks before augmented reality opens. The drawer helper fires a menu
 * item and returns the next started Intent, or null when the item showed a dialog instead. The cls
 * and dialog helpers read that Intent's target class and a tagged framework DialogFragment.
 * giveArHardware sets the sensor and camera features before an AR entry.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.ARLocationMarkersActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer api;
    /**
     * Replaced by tests that need a Home built after a saved profile or changed build settings.
     * The helpers below always use the current one.
     */
    private Activity home;

    @Before
    public void firstRun() throws Exception {
        api = Host.startApiServer();
        home = Host.firstRun("en");
    }

    @After
    public void stop() {
        api.stop();
    }

    private Intent drawer(int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the same selection path as a tap. The idle after it lets
        // posted work start activities or show dialogs.
        nav.getMenu().performIdentifierAction(id, 0);
        Host.idle(0);
        // Host.nextActivity takes the Intent from the started-activities queue, so each drawer
        // call sees only what its own item started.
        return Host.nextActivity();
    }

    private static String cls(Intent intent) {
        // Returns null for a null Intent, so a check on an item that started nothing fails as an
        // assertion rather than with a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private DialogFragment dialog(String tag) {
        // Looks the tag up in the framework FragmentManager rather than the support one. The
        // result is null when no fragment has that tag.
        return (DialogFragment) home.getFragmentManager().findFragmentByTag(tag);
    }

    private void giveArHardware(boolean magnetometer, boolean camera) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The magnetometer is added only when asked for, while the camera feature is set to the
        // given value either way. Sensors added by earlier calls stay registered.
        if (magnetometer) shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
    }

    @Test
    public void homeShowsRoutesAndTypesAndTheirTapsOpenThem() {
        List<String> texts = Host.texts(home);
        assertTrue(texts.containsAll(Arrays.asList("Vilnius Old Town walk", "A taste of Vilnius", "Sights", "Leisure")));
        RecyclerView routes = home.findViewById(R.id.audio_guides_recycler_view);
        // Four routes. Tapping child 1 (the second row) starts RoutesnewActivity with routeId 2.
        assertEquals(4, routes.getAdapter().getItemCount());
        routes.getChildAt(1).performClick();
        Intent route = Host.nextActivity();
        assertEquals(RoutesnewActivity.class.getName(), cls(route));
        assertEquals("routeClick", route.getAction());
        assertEquals(2, route.getIntExtra("routeId", 0));

        RecyclerView types = home.findViewById(R.id.rv_types);
        // Five types. Child 1 maps to the education type extra checked below.
        assertEquals("types with categories only (no excursions in the data)", 5, types.getAdapter().getItemCount());
        types.getChildAt(1).performClick();
        Intent pois = Host.nextActivity();
        assertEquals(PoisnewActivity.class.getName(), cls(pois));
        assertEquals("education", pois.getStringExtra(PoisnewFilter.BUNDLE_TYPE));

        // Each of these home blocks is expected to be hidden for this data and build.
        for (int id : new int[]{R.id.block_events, R.id.block_news, R.id.block_games, R.id.block_mytrips,
                R.id.block_poi_map, R.id.block_audioplayer, R.id.block_moletai_ar}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void drawerItemsLeadWhereTheySay() {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // For a guest the events, game, AR-block and logout items are all hidden.
        for (int id : new int[]{R.id.events, R.id.game, R.id.page_moletai_ar, R.id.logout}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        Intent routes = drawer(R.id.audio_guides);
        assertEquals(RoutesnewActivity.class.getName(), cls(routes));
        assertEquals("routeList", routes.getAction());
        Intent feeding = drawer(R.id.poi_feeding);
        assertEquals(PoisnewActivity.class.getName(), cls(feeding));
        assertEquals("feeding", feeding.getStringExtra(PoisnewFilter.BUNDLE_TYPE));
        assertEquals(LanguageSelectActivity.class.getName(), cls(drawer(R.id.options)));
        giveArHardware(false, true);
        assertEquals(QRscannerActivity.class.getName(), cls(drawer(R.id.qr_scanner)));
        // Login starts no activity; it adds the social register dialog fragment instead.
        assertNull(drawer(R.id.login));
        assertTrue(dialog("SocialRegisterDialogFragment").isAdded());

        // Saving a profile makes App.user logged in at once, so the same drawer now offers logout,
        // which goes to LoginActivity with logout=true.
        App.user.saveUserProfile(7, "s1", "google", null, "Ona", "ona@example.com", "t");
        Intent logout = drawer(R.id.logout);
        assertEquals(LoginActivity.class.getName(), cls(logout));
        assertTrue(logout.getBooleanExtra("logout", false));
    }

    @Test
    public void drawerHeaderShowsGuestThenUser() throws Exception {
        ImageView picture = home.findViewById(R.id.profile_image);
        assertEquals("Not logged in", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(R.drawable.imgoffline, shadowOf(picture.getDrawable()).getCreatedFromResId());

        App.user.saveUserProfile(7, "s1", "google", null, "Ona", "ona@example.com", "t");
        // Home is started again so that its drawer header and menu are built from the saved
        // profile.
        home = Host.start(new Intent(home, HomeActivity.class));
        assertEquals("Ona", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.logout).isVisible());
        assertFalse(menu.findItem(R.id.login).isVisible());
    }

    @Test
    public void arEntryShowsSafetyDialogWhoseOkOpensAr() {
        // With the sensor, the camera and the permission all present, the AR entry starts nothing
        // yet. It only shows the tagged safety dialog, and the AR activity starts on its OK
        // button.
        giveArHardware(true, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertNull(drawer(R.id.augumented_reality));
        AlertDialog safety = (AlertDialog) dialog("ARSafety").getDialog();
        assertEquals("Safety first", shadowOf(safety).getTitle().toString());
        assertTrue(shadowOf(safety).getMessage().toString().startsWith("While using augmented reality"));
        safety.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(ARLocationMarkersActivity.class.getName(), cls(Host.nextActivity()));
    }

    @Test
    public void myTripsLoggedOutOffersRegistration() {
        // A guest asking for My trips gets the registration dialog instead of a screen.
        assertNull(drawer(R.id.my_trips));
        assertTrue(dialog("SocialRegisterDialogFragment").isAdded());
    }

    @Test
    public void drawerShowsPoiItemsOnlyForPoiTypes() throws Exception {
        // BuildConfig.POI_TYPES is a shared static array, so it is copied here and written back in
        // finally. Without that, other tests would see the changed types.
        String[] saved = BuildConfig.POI_TYPES.clone();
        try {
            // The test expects entries 1 and 5 to back the education and excursions items: once
            // set to "poi", both items hide while feeding stays visible.
            BuildConfig.POI_TYPES[1] = "poi";
            BuildConfig.POI_TYPES[5] = "poi";
            home = Host.start(new Intent(home, HomeActivity.class));
            Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
            assertFalse(menu.findItem(R.id.poi_education).isVisible());
            assertFalse(menu.findItem(R.id.poi_excursions).isVisible());
            assertTrue(menu.findItem(R.id.poi_feeding).isVisible());
            // The home type list drops Education as well, not just the drawer item.
            assertFalse(Host.texts(home).contains("Education"));
        } finally {
            System.arraycopy(saved, 0, BuildConfig.POI_TYPES, 0, saved.length);
        }
    }

    @Test
    public void arChecksSensorThenCameraThenPermission() {
        // No magnetometer: the sensor toast is shown and no permission is requested, so the sensor
        // check comes first.
        giveArHardware(false, true);
        drawer(R.id.augumented_reality);
        assertEquals("This device lacks a required sensor", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getLastRequestedPermission());

        // With the sensor present but no camera, the same sensor toast appears and there is still
        // no request. The toast is reset first so the assertion sees only this attempt.
        giveArHardware(true, false);
        ShadowToast.reset();
        drawer(R.id.augumented_reality);
        assertEquals("This device lacks a required sensor", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getLastRequestedPermission());

        giveArHardware(true, true);
        drawer(R.id.augumented_reality);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // With both present, the camera permission is requested with request code 8192. Results
        // are then delivered under that code.
        assertEquals(8192, asked.requestCode);
        home.onRequestPermissionsResult(8192, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.idle(0);
        // The same request object being still the latest shows that a denial neither asks again
        // nor opens the safety dialog.
        assertSame("a refusal is not asked again", asked, shadowOf(home).getLastRequestedPermission());
        assertNull(dialog("ARSafety"));
        // Only after the permission is granted and reported does the safety dialog appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(8192, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idle(0);
        assertTrue(dialog("ARSafety").isAdded());
    }
}
