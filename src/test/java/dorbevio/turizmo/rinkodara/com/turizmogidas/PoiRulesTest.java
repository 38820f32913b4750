/*
 * Checks the data rules behind the POI screens without going through the list UI. These rules are
 * PoisnewFilter's filtering and sorting, which POIs LockablePoisRepo treats as locked, and how a
 * thumb vote on the detail screen is stored. Before each test a local ApiServer is started and a
 * first run in English is done, so the POI ids, rates and counts asserted here come from that
 * data. The server is stopped after each test.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

/** The rules the POI screens rest on, on the data of a first run against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PoiRulesTest {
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
     * Returns the ids sorted, so list comparisons ignore the order filterList or sort gives back.
     */
    private static List<Integer> ids(List<PoiModel2> pois) {
        List<Integer> out = new ArrayList<>();
        for (PoiModel2 poi : pois) out.add(poi.getId());
        Collections.sort(out);
        return out;
    }

    @Test
    public void filterCombinesCategoriesTypeAndText() {
        List<PoiModel2> all = new PoiDao().getAll();
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType("poi");
        // Type poi alone keeps seven POIs.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 9, 10), ids(filter.filterList(all)));
        filter.setCat(2, true);
        // Adding category 2 narrows them to POIs 2, 3 and 4.
        assertEquals(Arrays.asList(2, 3, 4), ids(filter.filterList(all)));
        filter.setFilterText("sT");
        // The text then narrows within those three, leaving only POI 3.
        assertEquals(Arrays.asList(3), ids(filter.filterList(all)));
        filter.setCat(4, true); // a feeding category: the type follows it
        assertEquals("feeding", filter.getFilterType());
        filter.clearFilter("text");
        // With the text cleared, categories 2 and 4 together give the POIs of both: 2, 3 and 4
        // from category 2 plus 6 and 11 from category 4.
        assertEquals(Arrays.asList(2, 3, 4, 6, 11), ids(filter.filterList(all)));
        filter.setCat(2, false);
        // Dropping category 2 leaves only category 4's POIs 6 and 11.
        assertEquals(Arrays.asList(6, 11), ids(filter.filterList(all)));
    }

    /**
     * Compares each neighbouring pair by the key; equal keys pass in either direction, and a
     * failure message names both POIs.
     */
    private static <T extends Comparable<T>> void assertOrdered(List<PoiModel2> list, Function<PoiModel2, T> key, boolean ascending) {
        for (int i = 1; i < list.size(); i++) {
            int c = key.apply(list.get(i - 1)).compareTo(key.apply(list.get(i)));
            assertTrue(list.get(i - 1).getName() + " / " + list.get(i).getName(), ascending ? c <= 0 : c >= 0);
        }
    }

    @Test
    public void eachSortOrder() {
        List<PoiModel2> all = new PoiDao().getAll();
        Location here = new Location("gps");
        here.setLatitude(54.65);
        here.setLongitude(24.93);
        // Gives each POI its distance from this point before the distance sort is checked.
        for (PoiModel2 poi : all) poi.getDistanceToUser(here);

        // Sort codes: 0 is name ascending and 1 is distance ascending; 2 is Tripadvisor rate and 3
        // is thumb rate, both descending.
        assertOrdered(PoisnewFilter.sort(all, 0), PoiModel2::getName, true);
        assertOrdered(PoisnewFilter.sort(all, 1), PoiModel2::getDistanceToUser, true);
        assertOrdered(PoisnewFilter.sort(all, 2), PoiModel2::getTripadvisorRate, false);
        assertOrdered(PoisnewFilter.sort(all, 3), PoiModel2::getThumbRate, false);
        // Because ids sorts its result, this compares which POIs code -1 returns, not their order.
        assertEquals("an unknown order keeps the list", ids(all), ids(PoisnewFilter.sort(all, -1)));
        // The distance sort drops none of the 14 POIs.
        assertEquals(14, PoisnewFilter.sort(all, 1).size());
    }

    @Test
    public void poiIsLockedOnlyOnALockedRoute() {
        LockablePoisRepo repo = App.getInstance().getLockablePoisRepo();
        assertTrue("only on priced route 3", repo.isLocked(10));
        assertFalse("also on free route 4", repo.isLocked(9));
        assertFalse("on free route 1 only", repo.isLocked(1));
        assertFalse("on no route", repo.isLocked(999));
        // The priced route found for POI 10 carries a purchase cart link.
        assertNotNull(repo.referencingRouteOf(10).purchaseCartLink);
    }

    @Test
    public void voteIsSavedAndReadBack() throws Exception {
        Activity detail = Host.start(PoisnewDetailActivity.newInstance(home, 2));
        detail.findViewById(R.id.thumb_up_button).performClick();
        detail.findViewById(R.id.thumb_up_button).performClick(); // the same vote again counts once
        // Two clicks on thumb up leave the stored vote at 1.
        assertEquals(1, new PoiDao().get(2).getUserThumbVote());

        Activity again = Host.start(PoisnewDetailActivity.newInstance(home, 2));
        // The reopened screen shows rate 15, which already includes this user's +1, and keeps
        // thumb up selected.
        assertTrue(Host.texts(again).contains("15"));
        assertTrue(again.findViewById(R.id.thumb_up_button).isSelected());
        again.findViewById(R.id.thumb_down_button).performClick();
        PoiModel2 saved = new PoiDao().get(2);
        // Thumb down replaces the earlier vote rather than adding to it: 15, less the old +1, less
        // 1 gives 13.
        assertEquals(-1, saved.getUserThumbVote());
        assertEquals(13, (int) saved.getThumbRate());
    }
}
