/*
 * Drives the POI screens as a user would, starting from the home screen of a first English run
 * against a local ApiServer. It covers the Sights list with its tabs, search and category sidebar;
 * the POI detail with its audio, votes and contact actions; a POI opened inside a route; the POI
 * map with its markers and selection; and a locked POI. The helpers find views by id and click
 * them, and they let queued main-looper work run through Host.idle. Host.nextActivity hands back
 * the next started intent, which a test launches with Host.start when it needs that screen. Names
 * and counts asserted here come from that first-run data.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

/** The POI screens, each from Home after a first run on the API stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {
    private ApiServer api;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
        home = Host.firstRun("en");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The first tile in the types list opens the Sights list, whose started intent is then
     * launched as a real activity.
     */
    private Activity openSights() throws Exception {
        RecyclerView types = home.findViewById(R.id.rv_types);
        types.getChildAt(0).performClick();
        return Host.start(Host.nextActivity());
    }

    /**
     * Page 0 is the A–Z tab and page 1 is Near me; the list is looked up inside that page
     * fragment's own view.
     */
    private static RecyclerView tab(Activity list, int page) {
        ViewPager pager = list.findViewById(R.id.viewpager);
        Fragment tab = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return tab.getView().findViewById(R.id.objects_recycler_view);
    }

    /** The names on the laid-out rows of a list. */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.poi_name)).getText().toString());
        }
        return out;
    }

    /**
     * Sets the query without submitting it, then lets queued work run so the filtered list has
     * reached the tabs before the caller reads them.
     */
    private static void search(Activity list, String text) {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
        Host.idle(0);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void listSortsByNameAndByDistanceAndSearches() throws Exception {
        Activity list = openSights();
        assertTrue(Host.texts(list).containsAll(Arrays.asList("Sights", "A–Z", "Near me")));
        assertEquals(Arrays.asList("Gates of Dawn", "Gediminas' Castle Tower", "National Museum of Lithuania"),
                names(tab(list, 0)).subList(0, 3));
        // Before any fix, a row's distance text is empty.
        assertEquals("no fix yet, no distance", "", ((TextView) tab(list, 0).getChildAt(0).findViewById(R.id.distance_to_user)).getText().toString());

        // Location permission is granted first, then the Near me tab is shown and a fix near
        // 54.65, 24.93 is fed to the location service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        Host.idle(0);
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(54.65, 24.93));
        Host.idle(0);
        RecyclerView near = tab(list, 1);
        // With that fix, Trakai Island Castle comes first, and its row shows 350 m.
        assertEquals(Arrays.asList("Trakai Island Castle", "Peninsula Castle"), names(near).subList(0, 2));
        assertEquals("350 m", ((TextView) near.getChildAt(0).findViewById(R.id.distance_to_user)).getText().toString());

        // Upper-case CASTLE still finds the three castles, so search ignores case; the A–Z tab
        // lists them by name.
        search(list, "CASTLE");
        assertEquals(Arrays.asList("Gediminas' Castle Tower", "Peninsula Castle", "Trakai Island Castle"), names(tab(list, 0)));
        search(list, "zzz");
        // A query with no match shows the empty-search message.
        assertTrue(Host.texts(list).contains(list.getString(R.string.pois_search_empty)));
    }

    @Test
    public void tapsOnRowsBeingReboundAreIgnored() throws Exception {
        Activity list = openSights();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("castle", false);
        // The query is set without idling; the loop below runs main-looper tasks one at a time, at
        // most 50, just until the adapter holds three items, so the rows on screen are still the
        // old ones.
        RecyclerView rv = tab(list, 0);
        // the new list reaches the adapter; its rows are not laid out again yet
        for (int i = 0; i < 50 && rv.getAdapter().getItemCount() != 3; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(3, rv.getAdapter().getItemCount());
        // Taps on a stale row and on its favourite icon must do nothing: no screen opens, and once
        // the looper runs the rows show the three castles.
        rv.getChildAt(0).performClick();
        rv.getChildAt(0).findViewById(R.id.add_to_fav_icon).performClick();
        Host.idle(0);
        assertEquals(null, Host.nextActivity());
        assertEquals(Arrays.asList("Gediminas' Castle Tower", "Peninsula Castle", "Trakai Island Castle"), names(rv));
    }

    @Test
    public void categoryFilterNarrowsTheListAndClearResetsIt() throws Exception {
        // Opens Sights, then the category sidebar through the list toolbar's filter action.
        Activity list = openSights();
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_filter_icon, 0);
        Host.idle(0);
        assertTrue(Host.texts(list).containsAll(Arrays.asList("Museums", "Churches", "Castles")));
        RecyclerView cats = list.findViewById(R.id.cat_list);
        cats.getChildAt(1).findViewById(R.id.category_block).performClick(); // Museums
        Host.idle(0);
        // Museums leaves two POIs, one of them Peninsula Castle, listed by name.
        assertEquals(Arrays.asList("National Museum of Lithuania", "Peninsula Castle"), names(tab(list, 0)));

        // The clear action sits on the sidebar fragment's own toolbar, not on the list's.
        Fragment filter = ((androidx.fragment.app.FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.sidebar);
        ((Toolbar) filter.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_clear, 0);
        Host.idle(0);
        // Clearing brings back all seven Sights rows.
        assertEquals(7, tab(list, 0).getAdapter().getItemCount());
    }

    @Test
    public void detailShowsThePoiPlaysItsAudioAndSavesTheVote() throws Exception {
        // Both the cached path and the remote URL of POI 1's English audio count as that file;
        // String.valueOf turns a null path into text instead of failing.
        MediaFileModel en = new PoiDao().get(1).getAudioMedia().getFile("en");
        List<DataSource> enSources = Arrays.asList(DataSource.toDataSource(String.valueOf(en.getLocalPath())),
                DataSource.toDataSource(String.valueOf(en.getExternalUrl())));
        // Robolectric's media player reports 5000 ms for the English audio and 9000 ms for
        // anything else, so the shown length 0:05 tells which file was picked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(enSources.contains(ds) ? 5000 : 9000, 0));
        Activity list = openSights();
        search(list, "castle");
        tab(list, 0).getChildAt(0).performClick(); // Gediminas' Castle Tower
        Host.idle(0);
        Activity detail = Host.start(Host.nextActivity());
        Host.idle(100);
        List<String> texts = Host.texts(detail);
        // The detail shows POI 1's category, name, rate 7, media sections, description, phone and
        // e-mail.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Castles", "Gediminas' Castle Tower", "7", "Photos",
                "Videos", "The Upper Castle tower on the hill above the Old Town.", "+370 5 261 7453", "info@pilis.example.com")));
        // The POI's audio in the app's language, started at once.
        assertTrue(texts.contains("0:00 / 0:05"));

        detail.findViewById(R.id.thumb_up_button).performClick();
        assertEquals(detail.getString(R.string.msg_thumb_vote_saved), ShadowToast.getTextOfLatestToast());
        // The vote lifts POI 1's stored rate from the shown 7 to 8.
        assertEquals(8, (int) new PoiDao().get(1).getThumbRate());

        detail.findViewById(R.id.contact_block_address).performClick();
        // The address opens a geo: URI that starts with the POI's coordinates.
        assertTrue(Host.nextActivity().getData().toString().startsWith("geo:54.68668,25.29067"));
        detail.findViewById(R.id.contact_block_phone).performClick();
        // The phone line first asks for CALL_PHONE; the test then grants it and hands the result
        // back to the activity under the same request code.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Other intents may have been started before the call, so the loop skips ahead until it
        // finds the ACTION_CALL one or runs out.
        Intent call = Host.nextActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) call = Host.nextActivity();
        assertNotNull(call);
    }

    @Test
    public void routePoiDetailPlacesTheCallOnceGranted() throws Exception {
        // Opens route 1; the second row of its object list shows a POI whose contact block lives
        // in the route screen itself.
        Activity route = Host.start(RoutesnewActivity.newInstance(home, "routeClick", 1, -1));
        ((RecyclerView) route.findViewById(R.id.tour_obj_recycle_view)).getChildAt(1).performClick();
        Host.idle(0);
        route.findViewById(R.id.contact_block_phone).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        route.onRequestPermissionsResult(shadowOf(route).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Host.nextActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) call = Host.nextActivity();
        // The call goes to that route POI's number.
        assertEquals("tel:+370 5 261 1236", call.getDataString());
    }

    @Test
    public void detailHeartFollowsTripsAfterTheUserReturns() throws Exception {
        App.user.saveUserProfile(7, "s7", "google", "", "Jonas", "j@example.com", "t7");
        ActivityController<PoisnewDetailActivity> controller =
                Robolectric.buildActivity(PoisnewDetailActivity.class, PoisnewDetailActivity.newInstance(home, 1)).setup();
        controller.pause().stop().restart().start().resume(); // another screen opened and closed
        Host.idle(0);
        Activity detail = controller.get();
        // After the screen comes back to the front, adding POI 1 to a new trip named Weekend must
        // still switch the heart to its minus icon.
        LoginTripsTest.addToNewTripFromHeart(detail, "Weekend");
        assertEquals(R.drawable.heartminus_obj, LoginTripsTest.heartIcon(detail));
    }

    @Test
    public void unknownPoiGoesHome() throws Exception {
        Activity detail = Host.start(PoisnewDetailActivity.newInstance(home, 999));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(detail.getString(R.string.error_poi_not_found)));
        // The detail sends the user to Home and finishes itself.
        assertEquals(HomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void mapShowsMarkersSelectsOnTapAndBackClears() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        home.findViewById(R.id.block_poi_map).performClick();
        Activity map = Host.start(Host.nextActivity());
        // The map arrives through a callback, so a one-slot array carries it out of the lambda;
        // the idle that follows lets the callback run.
        MapboxMap[] box = new MapboxMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> box[0] = m);
        Host.idle(0);
        List<Marker> markers = box[0].getMarkers();
        // There are seven markers, one per Sights POI, and each snippet holds the POI id as text.
        assertEquals(7, markers.size());
        Marker castle = markers.get(0);
        assertEquals("1", castle.getSnippet());
        assertEquals("same category, same icon", markers.get(5).getIcon(), castle.getIcon());
        Object normal = castle.getIcon();

        // Selecting a marker swaps its icon and centres the camera on it; the first card then
        // opens POI 1's detail.
        box[0].performMarkerClick(castle);
        Host.idle(100);
        assertNotEquals(normal, castle.getIcon());
        assertEquals(castle.getPosition(), box[0].getCameraPosition().target);
        RecyclerView cards = map.findViewById(R.id.poi_scroll);
        cards.getChildAt(0).findViewById(R.id.cardContainer).performClick();
        Intent detail = Host.nextActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("poiId", 0));

        // Back first clears the selection and restores the normal icon instead of closing the map.
        map.onBackPressed();
        Host.idle(100);
        assertEquals(normal, castle.getIcon());
        assertTrue(!map.isFinishing());

        // Center-me makes the camera follow the next fix, so its target takes the fix's latitude.
        map.findViewById(R.id.action_icon_center_me).performClick();
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(54.7, 25.3));
        Host.idle(0);
        assertEquals(54.7, box[0].getCameraPosition().target.getLatitude(), 1e-6);
    }

    @Test
    public void mapRecreatedKeepsOneMapFragment() throws Exception {
        home.findViewById(R.id.block_poi_map).performClick();
        // The activity is built from the intent Home started and then recreated. Only map
        // fragments are counted, since other fragments may be present.
        ActivityController<PoisnewMapActivity> controller = Robolectric.buildActivity(PoisnewMapActivity.class, Host.nextActivity()).setup();
        controller.recreate();
        Host.idle(0);
        List<Fragment> fragments = new ArrayList<>(controller.get().getSupportFragmentManager().getFragments());
        fragments.removeIf(f -> !(f instanceof PoisnewMapFragment));
        assertEquals(1, fragments.size());
    }

    @Test
    public void mapRedrawsANewListWithOnlyTheActivePoiSelected() throws Exception {
        home.findViewById(R.id.block_poi_map).performClick();
        Activity map = Host.start(Host.nextActivity());
        MapboxMap[] box = new MapboxMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> box[0] = m);
        Host.idle(0);
        // Keeps each marker's unselected icon under its snippet, the POI id.
        Map<String, Object> normal = new HashMap<>();
        for (Marker m : box[0].getMarkers()) normal.put(m.getSnippet(), m.getIcon());
        box[0].performMarkerClick(box[0].getMarkers().get(0)); // POI 1
        Host.idle(100);

        // the shared filter, as the list's search sets it beside the map
        PoisViewModel viewModel = ViewModelProviders.of((FragmentActivity) map).get(PoisViewModel.class);
        // Setting and then clearing the shared filter text makes the map redraw its markers from a
        // new list.
        viewModel.getFilter().setFilterText("castle");
        Host.idle(0);
        viewModel.getFilter().setFilterText("");
        Host.idle(0);
        // After the redraw all seven markers are back and only POI 1's icon differs, so the
        // selection carries over to the new markers.
        assertEquals(7, box[0].getMarkers().size());
        for (Marker m : box[0].getMarkers()) {
            // For each marker, the icon equals the saved one exactly when the marker is not POI 1;
            // the snippet names any marker that fails.
            assertEquals(m.getSnippet(), !m.getSnippet().equals("1"), normal.get(m.getSnippet()).equals(m.getIcon()));
        }
        map.onBackPressed();
        Host.idle(100);
        // Back clears the selection on the redrawn markers too.
        for (Marker m : box[0].getMarkers()) assertEquals(normal.get(m.getSnippet()), m.getIcon());
    }

    @Test
    public void lockedPoiShowsTheLockAndAsksForTheCode() throws Exception {
        Activity list = openSights();
        search(list, "castle");
        RecyclerView rv = tab(list, 0);
        assertEquals(Arrays.asList("Gediminas' Castle Tower", "Peninsula Castle", "Trakai Island Castle"), names(rv));
        // Peninsula Castle, second by name, shows the lock; Trakai Island Castle does not.
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.poiLockedStatusIcon).getVisibility());
        assertEquals(View.INVISIBLE, rv.getChildAt(2).findViewById(R.id.poiLockedStatusIcon).getVisibility());

        // Tapping the locked row opens the unlock-code dialog in the list tab instead of starting
        // the detail screen.
        rv.getChildAt(1).performClick();
        Host.idle(0);
        ViewPager pager = list.findViewById(R.id.viewpager);
        Fragment tab = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertNotNull(tab.getFragmentManager().findFragmentByTag("poiUnlockCodeDialog"));
        assertEquals(null, Host.nextActivity());
    }
}
