package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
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

/** The rules the data update rests on: when the database is wiped, what the counts say, DAO round trips. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private ApiServer api;
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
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
        assertEquals(Arrays.asList(DataUpdateService.STATUS_UPDATED), statuses);
        assertEquals("en", LocaleHelper.getLanguage(app));

        voteOnFirstPoi();
        update("en", App.user.getDbTimestamp());
        assertEquals(1, new PoiDao().get(1).getUserThumbVote());
        assertEquals(DataUpdateService.STATUS_ALREADY_UPTODATE, (int) statuses.get(1));

        update("en", 0L);
        assertEquals(0, new PoiDao().get(1).getUserThumbVote());

        voteOnFirstPoi();
        api.setUpdated(App.user.getDbTimestamp() + 1000);
        update("lt", App.user.getDbTimestamp());
        assertEquals("Gedimino pilies bokštas", new PoiDao().get(1).getName());
        assertEquals(0, new PoiDao().get(1).getUserThumbVote());
        assertEquals("lt", LocaleHelper.getLanguage(app));
    }

    @Test
    public void countsTellUpToDateFromUpdatedFromFailed() {
        assertEquals(Arrays.asList(3, 3, 3, 0, 0), counts(0L, true));
        assertEquals(Arrays.asList(3, 3, 0, 3, 0), counts(System.currentTimeMillis() / 1000, true));
        assertEquals(Arrays.asList(3, 3, 0, 0, 3), counts(0L, false));
        api.stop();
        assertEquals(Arrays.asList(3, 0, 0, 0, 0), counts(0L, true));
    }

    @Test
    public void whatTheScreensReadComesBackFromTheTables() throws Exception {
        update("en", 0L);

        assertEquals("Trakai", new CityDao().get(2).getName());
        assertTrue(new CityDao().get(2).getPhotoMedia().getAnyUrl().startsWith(api.getBaseUrl() + "/media/"));
        assertEquals("feeding", new CategoryDao().getTypeByCategory(4));
        assertEquals(Arrays.asList(1, 2, 3), new CategoryDao().getCatIdsByType("poi"));

        GameModel game = new GameDao().getByCity(1).get(0);
        List<Integer> order = new ArrayList<>();
        for (GameQuestionModel task : game.getQuestions()) {
            order.add(task.getOrderNr());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), order);

        PoiModel2 poi = new PoiDao().get(1);
        assertEquals("Gediminas' Castle Tower", poi.getName());
        assertNotNull(poi.getAudioMedia().getFile("lt"));
        assertTrue(poi.getAudioMedia().getFile("en").getExternalUrl().endsWith("audio_en.wav"));
    }

    private void update(String lang, long timestamp) {
        Intent intent = DataUpdateService.newInstance(lang, timestamp);
        org.robolectric.Robolectric.buildIntentService(DataUpdateService.class, intent).create().handleIntent();
        Host.idle(0);
    }

    private static void voteOnFirstPoi() {
        PoiModel2 poi = new PoiDao().get(1);
        poi.setUserThumbVote(1);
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
        multi.executeMultiRequest((total, ok, updated, upToDate, skipped, error) ->
                out.addAll(Arrays.asList(total, ok, updated, upToDate, skipped)));
        return out;
    }
}
