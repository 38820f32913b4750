/*
 * Tests the route list and route detail screens, which all open from the home screen's all-routes
 * link in setUp after the English first run. The same activity shows the list, a route's detail or
 * a POI's detail in its sidebar fragment, so sidebar() tells which level is showing. tapCard opens
 * a list card by position. Back must then walk up one level at a time. The tests also cover the
 * share and navigate-to-start menus, a thumb vote kept in the route store, and a priced route that
 * stays locked when the server rejects an unlock code.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewListFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

/** The route screens: the route list, a route's detail, a thumb vote and a locked route. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {
    private ApiServer api;
    /**
     * The activity under test. Some tests replace it with a new or recreated instance, and the
     * helpers always read the current one.
     */
    private Activity routes;

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        HomeActivity home = (HomeActivity) Host.firstRun("en");
        home.onAllroutesLinkClick(null);
        routes = Host.start(Host.nextActivity());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The position is the card's child index in the recycler, which is also its server order, so 0
     * is route 1 and 2 is the priced route.
     */
    private void tapCard(int position) {
        ((RecyclerView) routes.findViewById(R.id.routes_recycler_view)).getChildAt(position).performClick();
        Host.idle(0);
    }

    /**
     * Reads whether the toolbar shows the menu item, which the detail of a locked route hides.
     */
    private boolean menuVisible(int id) {
        return ((Toolbar) routes.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private Object sidebar() {
        return ((FragmentActivity) routes).getSupportFragmentManager().findFragmentById(R.id.sidebar);
    }

    /**
     * Each card shows its name, length, duration, thumb count and price, in the server's order.
     * Only the third route carries a price.
     */
    @Test
    public void routeListShowsCardsInServerOrderWithLockState() {
        assertEquals(Arrays.asList("Routes",
                "Vilnius Old Town walk", "2.6 km", "2 h", "5", "Free",
                "A taste of Vilnius", "1.8 km", "1.5 h", "10", "Free",
                "Trakai castles trail", "3.2 km", "2.5 h", "15", "4.50 €",
                "Cycling from Vilnius to Trakai", "29 km", "3 h", "20", "Free"), Host.texts(routes));
    }

    /**
     * The first card opens route 1's detail with both tabs, its surfaces, its stops and an audio
     * player. Tapping the second stop opens that POI in the sidebar. Two Back presses then return
     * through the route detail to the list.
     */
    @Test
    public void cardOpensDetailWithTabsMenuAndAudioAndBackWalksUp() {
        tapCard(0);
        List<String> texts = Host.texts(routes);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("About", "Objects", "Vilnius Old Town walk",
                "2.6 km", "2 h", "Easy", "Asphalt: 80 %", "Gravel: 20 %", "1", "Gates of Dawn", "2", "St. Anne's Church")));
        // Before any location fix the detail must show no distance rather than "0 m".
        assertFalse("no distance before a location fix", texts.contains("0 m"));
        assertEquals(View.VISIBLE, routes.findViewById(R.id.audio_player_frame).getVisibility());
        assertTrue(menuVisible(R.id.menu_map) && menuVisible(R.id.menu_navigate_to_start) && menuVisible(R.id.menu_share));
        shadowOf(routes).clickMenuItem(R.id.menu_share);
        assertEquals("https://gidas.example.com/route/1", Host.nextActivity().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(routes).clickMenuItem(R.id.menu_navigate_to_start);
        // Navigate-to-start hands the start's coordinates to another app. Its latitude is the one
        // RouteMapTest uses for the on-track fix.
        assertTrue(Host.nextActivity().getData().toString().contains("54.67438"));

        ((RecyclerView) routes.findViewById(R.id.tour_obj_recycle_view)).getChildAt(1).performClick();
        Host.idle(0);
        assertTrue(sidebar() instanceof PoisnewDetailFragment);
        assertTrue(Host.texts(routes).contains("St. Anne's Church"));
        routes.onBackPressed();
        Host.idle(0);
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        routes.onBackPressed();
        Host.idle(0);
        assertTrue(sidebar() instanceof RoutesnewListFragment);
    }

    /**
     * After the activity is recreated, as on rotation, a tap on a card still has to open the route
     * detail. Back must then still return to the list.
     */
    @Test
    public void afterRotationACardStillOpensTheDetailAndBackReturnsToTheList() {
        routes = Robolectric.buildActivity(RoutesnewActivity.class, RoutesnewActivity.newInstance(routes)).setup().recreate().get();
        Host.idle(0);
        tapCard(0);
        assertTrue(sidebar() instanceof RoutesnewDetailFragment);
        routes.onBackPressed();
        Host.idle(0);
        assertTrue(sidebar() instanceof RoutesnewListFragment);
    }

    /**
     * Route 1's card shows 5 thumbs. After the up vote the store holds vote 1, and the reopened
     * detail shows the button selected and 6 thumbs.
     */
    @Test
    public void thumbVoteIsStoredAndShownOnTheNextOpening() throws Exception {
        tapCard(0);
        routes.findViewById(R.id.thumb_up_button).performClick();
        assertEquals(1, new RouteDao().get(1).getUserThumbVote());

        routes = Host.start(RoutesnewActivity.newInstance(routes, "routeClick", 1, -1));
        assertTrue(routes.findViewById(R.id.thumb_up_button).isSelected());
        assertEquals("6", ((TextView) routes.findViewById(R.id.thumb_rate_text)).getText().toString());
    }

    /**
     * The priced third card hides its stops, audio and map menus and offers a purchase and a code.
     * The code ABC123 is sent to the API, which rejects it, so the route stays locked.
     */
    @Test
    public void lockedRouteHidesItsPartsAndTheApiRefusesACode() throws Exception {
        tapCard(2);
        List<String> texts = Host.texts(routes);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Buy for 4.50 €", "Enter unlock code")));
        assertFalse(texts.contains("Gates of Dawn"));
        assertEquals(View.INVISIBLE, routes.findViewById(R.id.tour_obj_recycle_view).getVisibility());
        assertEquals(View.GONE, routes.findViewById(R.id.audio_player_frame).getVisibility());
        assertFalse(menuVisible(R.id.menu_map) || menuVisible(R.id.menu_navigate_to_start));

        routes.findViewById(R.id.purchase_button).performClick();
        // Purchase opens the shop page with the route's id 3.
        assertEquals("https://shop.example.com/cart/add?route=3", Host.nextActivity().getDataString());

        routes.findViewById(R.id.unlock_button).performClick();
        Host.idle(0);
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.unlock_code_input)).setText("ABC123");
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The code check goes through the API in the background, so the test waits until a new
        // dialog replaces the code dialog before reading its message.
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != codeDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message);
        assertEquals("The unlock code is not valid", message.getText().toString());
        // After the refusal the unlock button is still shown, so the user can try another code.
        assertEquals(View.VISIBLE, routes.findViewById(R.id.unlock_button).getVisibility());
    }
}
