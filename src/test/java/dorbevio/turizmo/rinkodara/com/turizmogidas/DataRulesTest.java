/*
 * Robolectric tests of the rules beneath the data update: when DataUpdateService wipes the
 * database, how MultiRequest counts its results, DAO round trips and small Utils helpers. setUp
 * starts a local API server and registers a local broadcast receiver that appends each update
 * status to statuses, so a test reads its runs' results in the order they happened. update runs
 * the service synchronously for a language and a timestamp, and counts runs a three-request
 * MultiRequest and collects its counts.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/** The rules the data update rests on: when the database is wiped, what the counts say, DAO round trips. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private ApiServer api;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
        // A status missing from the broadcast is recorded as 0.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra(DataUpdateService.BUNDLE_UPDATE_STATUS, 0));
            }
        }, new IntentFilter(DataUpdateService.ACTION_UPDATE_PROCESSED));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void theDatabaseIsWipedOnlyForAZeroTimestampOrAnotherLanguage() throws Exception {
        update("en", 0L);
        // A zero timestamp means a full download, and the status reads as updated.
        assertEquals(Arrays.asList(DataUpdateService.STATUS_UPDATED), statuses);
        assertEquals("en", LocaleHelper.getLanguage(app));

        voteOnFirstPoi();
        // The stored timestamp is passed back, so the server has nothing newer to send.
        update("en", App.user.getDbTimestamp());
        assertEquals(1, new PoiDao().get(1).getUserThumbVote());
        // The vote survives that run; this is the second status recorded.
        assertEquals(DataUpdateService.STATUS_ALREADY_UPTODATE, (int) statuses.get(1));

        update("en", 0L);
        // A zero timestamp again wipes the tables, and the vote is back to 0.
        assertEquals(0, new PoiDao().get(1).getUserThumbVote());

        voteOnFirstPoi();
        // The server's update time is moved 1000 past the stored one, so the next run has new
        // data.
        api.setUpdated(App.user.getDbTimestamp() + 1000);
        // With new data and another language, the tables are replaced by the Lithuanian ones and
        // the vote is dropped.
        update("lt", App.user.getDbTimestamp());
        assertEquals("Gedimino pilies bokštas", new PoiDao().get(1).getName());
        assertEquals(0, new PoiDao().get(1).getUserThumbVote());
        assertEquals("lt", LocaleHelper.getLanguage(app));
    }

    @Test
    public void countsTellUpToDateFromUpdatedFromFailed() {
        // The counts are total, ok, updated, up to date and skipped; the error count is not
        // collected.
        assertEquals(Arrays.asList(3, 3, 3, 0, 0), counts(0L, true));
        // The current time in seconds as timestamp: all three requests come back up to date.
        assertEquals(Arrays.asList(3, 3, 0, 3, 0), counts(System.currentTimeMillis() / 1000, true));
        // With saving off, all three are counted as skipped.
        assertEquals(Arrays.asList(3, 3, 0, 0, 3), counts(0L, false));
        api.stop();
        // With the server stopped, all three are counted in total and none as ok.
        assertEquals(Arrays.asList(3, 0, 0, 0, 0), counts(0L, true));
    }

    @Test
    public void whatTheScreensReadComesBackFromTheTables() throws Exception {
        // A full English update fills the tables the reads below rely on.
        update("en", 0L);

        assertEquals("Trakai", new CityDao().get(2).getName());
        // Media URLs point at the local server's /media/ path.
        assertTrue(new CityDao().get(2).getPhotoMedia().getAnyUrl().startsWith(api.getBaseUrl() + "/media/"));
        assertEquals("feeding", new CategoryDao().getTypeByCategory(4));
        assertEquals(Arrays.asList(1, 2, 3), new CategoryDao().getCatIdsByType("poi"));

        GameModel game = new GameDao().getByCity(1).get(0);
        List<Integer> order = new ArrayList<>();
        for (GameQuestionModel task : game.getQuestions()) {
            order.add(task.getOrderNr());
        }
        // The game's questions come back in their order numbers, 1 to 5.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), order);

        PoiModel2 poi = new PoiDao().get(1);
        assertEquals("Gediminas' Castle Tower", poi.getName());
        // The first POI's audio has a file for both "lt" and "en".
        assertNotNull(poi.getAudioMedia().getFile("lt"));
        assertTrue(poi.getAudioMedia().getFile("en").getExternalUrl().endsWith("audio_en.wav"));
    }

    @Test
    public void textAndNumberHelpersUseTheirArguments() {
        String text = "<p>The Old Town walk passes the cathedral, the castle and the Gates of Dawn.</p>";
        // The HTML tags are removed and the text is cut to 50 characters: 48 of text, then "..".
        assertEquals("The Old Town walk passes the cathedral, the cast..", Utils.cleanHtmlString(text, 50));
        // 1234 kept to 3 significant digits gives 1230.
        assertEquals(1230.0, Utils.toPrecision(1234L, 3, false), 0);
        assertEquals("2,5", Utils.doubleToStr(2.5, 1)); // the default locale: Lithuanian until a language is chosen
        assertEquals("https://www.tourguide.example/media/a/b.jpg",
                Utils.getUriFromUrl("https://www.tourguide.example/media/a/b.jpg").toString());
    }

    @Test
    public void gpsStateAndDayWordsFollowTheDevice() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on and off through the shadow LocationManager.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(Utils.isGPSEnabled());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(Utils.isGPSEnabled());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(app.getString(R.string.date_passed), Utils.calendarToNiceDate(app, day));
        // Yesterday plus two days is tomorrow.
        day.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(app.getString(R.string.date_tomorrow), Utils.calendarToNiceDate(app, day));
    }

    private void update(String lang, long timestamp) {
        Intent intent = DataUpdateService.newInstance(lang, timestamp);
        // The service runs its intent on the calling thread.
        org.robolectric.Robolectric.buildIntentService(DataUpdateService.class, intent).create().handleIntent();
        // Idling delivers the status broadcast to the receiver set up in setUp.
        Host.idle(0);
    }

    private static void voteOnFirstPoi() {
        PoiModel2 poi = new PoiDao().get(1);
        poi.setUserThumbVote(1);
        // The vote of 1 is written back to the table.
        new PoiDao().update(poi);
    }

    private static List<Integer> counts(long timestamp, boolean save) {
        List<Integer> out = new ArrayList<>();
        MultiRequest multi = new MultiRequest();
        multi.setRequestLangCode("en");
        multi.setRequestUpdatedTimestamp(timestamp);
        multi.setExecuteSave(save);
        multi.registerRequest(BaseRequest.FUNCTION_GET_GENERAL_DATA);
        multi.registerRequest(BaseRequest.FUNCTION_GET_ROUTE_LIST);
        multi.registerRequest(BaseRequest.FUNCTION_GET_POI_LIST);
        // The list is read as soon as executeMultiRequest returns, so the callback must have run
        // by then.
        multi.executeMultiRequest((total, ok, updated, upToDate, skipped, error) ->
                out.addAll(Arrays.asList(total, ok, updated, upToDate, skipped)));
        return out;
    }
}
