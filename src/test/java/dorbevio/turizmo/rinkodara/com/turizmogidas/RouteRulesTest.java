/*
 * Tests the route locking rules and how saved data affects the route screens. The unlock
 * repository decides between free and priced routes, and a saved unlock with a past end date
 * counts as locked while one with a future date unlocks the route. Server data with a route that
 * lacks its POI list must still list that route. UpdateAction's back steps go from POI to route to
 * list and stop there. The first two tests start and stop their own server in try/finally, because
 * the class has no setUp.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;

/** The route rules: the lock state of free, locked, recorded-unlocked and expired routes; Back's steps. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    /**
     * Opens a route's detail directly, the same way RouteMapTest does, without going through the
     * list.
     */
    private static Activity openRoute(int id) throws Exception {
        return Host.start(RoutesnewActivity.newInstance(RuntimeEnvironment.getApplication(), "routeClick", id, -1));
    }

    @Test
    public void lockStateFollowsPriceAndTheRecordedUnlockWithItsExpiry() throws Exception {
        // Stopped in finally so that an assertion failure still shuts the server down.
        ApiServer api = Host.startApiServer();
        try {
            Host.firstRun("en");
            UnlockedRoutesRepo repo = new UnlockedRoutesRepo(RuntimeEnvironment.getApplication());
            RouteModel free = new RouteDao().get(1);
            RouteModel priced = new RouteDao().get(3);
            // The free route 1 supports no locking and counts as unlocked, while route 3, which
            // has a price, is lockable and starts locked.
            assertFalse(repo.isSupportLocking(free));
            assertTrue(repo.isUnlocked(free));
            assertTrue(repo.isSupportLocking(priced));
            assertFalse(repo.isUnlocked(priced));

            // An end date of one day ago is already past, so this saved unlock counts as expired.
            Calendar until = Calendar.getInstance();
            until.add(Calendar.DAY_OF_MONTH, -1);
            repo.saveUnlockedRoute(3, until);
            Activity expired = openRoute(3);
            assertFalse(repo.isUnlocked(priced));
            assertEquals(View.VISIBLE, expired.findViewById(R.id.unlock_button).getVisibility());
            // An expired unlock behaves like no unlock: the unlock button shows and the unlock
            // date info stays hidden.
            assertEquals(View.GONE, expired.findViewById(R.id.unlocked_date_info_container).getVisibility());

            // The date moves from -1 to +30 days from now, so the unlock is now valid.
            until.add(Calendar.DAY_OF_MONTH, 31);
            repo.saveUnlockedRoute(3, until);
            Activity unlocked = openRoute(3);
            assertEquals(View.GONE, unlocked.findViewById(R.id.unlock_button).getVisibility());
            assertEquals(View.GONE, unlocked.findViewById(R.id.purchase_button).getVisibility());
            assertEquals(View.VISIBLE, unlocked.findViewById(R.id.tour_obj_recycle_view).getVisibility());
            assertTrue(((androidx.appcompat.widget.Toolbar) unlocked.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.menu_map).isVisible());
            // The detail shows the end date of the saved unlock in year-month-day form.
            assertEquals("Unlocked until " + new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()),
                    ((TextView) unlocked.findViewById(R.id.expirtaion_date_info_text)).getText().toString());

            Activity list = Host.start(RoutesnewActivity.newInstance(RuntimeEnvironment.getApplication()));
            // The list card of the unlocked priced route shows "Unlocked" instead of its price.
            assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("Trakai castles trail", "Unlocked")));
        } finally {
            api.stop();
        }
    }

    @Test
    public void aRouteSentWithoutPoiListIsSavedWithTheOthers() throws Exception {
        // Works on a temporary copy of the stub data, so the edit never touches the shared data
        // directory.
        File data = Files.createTempDirectory("apidata").toFile();
        FileUtils.copyDirectory(new File("stubs/apiserver/data"), data);
        File routes = new File(data, "routes.json");
        String json = FileUtils.readFileToString(routes, StandardCharsets.UTF_8);
        // Finds the last poi_list key in routes.json, together with the comma before it.
        int cut = json.lastIndexOf(",\"poi_list\":");
        // Cuts from that comma through the first ']' after it. For example, ...,"poi_list":[1,2]}
        // becomes ...}. The cut assumes that array holds no nested ']'.
        FileUtils.writeStringToFile(routes, json.substring(0, cut) + json.substring(json.indexOf(']', cut) + 1), StandardCharsets.UTF_8);
        // Set before startApiServer so the server started here uses the edited copy. It is cleared
        // in finally, so later tests get the default data again.
        System.setProperty("apiserver.data", data.getPath());
        ApiServer api = Host.startApiServer();
        try {
            Host.firstRun("en");
            Activity list = Host.start(RoutesnewActivity.newInstance(RuntimeEnvironment.getApplication()));
            // The list shows the first route and the cycling route, which is the last in server
            // order and the one left without its POI list.
            assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("Vilnius Old Town walk", "Cycling from Vilnius to Trakai")));
        } finally {
            api.stop();
            System.clearProperty("apiserver.data");
        }
    }

    /**
     * Each moveActionUp goes one level up, from poiClick to routeClick to routeList, and routeList
     * is the top level, where it stays.
     */
    @Test
    public void backStepsPoiToRouteToList() {
        UpdateAction action = new UpdateAction("poiClick");
        action.moveActionUp();
        assertEquals("routeClick", action.getAction());
        action.moveActionUp();
        assertEquals("routeList", action.getAction());
        action.moveActionUp();
        assertEquals("routeList", action.getAction());
    }
}
