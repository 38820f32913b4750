/*
 * Robolectric tests of the data update as the screens drive it: the first run, a later start, a
 * language change from the drawer, an update that ends while the language screen or the splash is
 * away, and a start without network. Each test has its own local API server, and most start from
 * Host.firstRun or Host.launch, then run the started services and read the next started activity
 * or the latest toast to see where the flow went.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.SplashScreenActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RoutesPoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/** The data update from the API: first run, later start, language change and no network. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    private ApiServer api;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void firstRunFillsTheDatabaseInTheChosenLanguageAndOpensHome() throws Exception {
        // The first run with Lithuanian chosen returns the screen it ends on.
        Activity home = Host.firstRun("lt");

        assertTrue(home instanceof HomeActivity);
        assertEquals("lt", LocaleHelper.getLanguage(app));
        assertTrue(Host.texts(home).toString(), Host.texts(home).contains("Audiogidai"));
        // A finished update leaves a stored database timestamp above 0.
        assertTrue(App.user.getDbTimestamp() > 0);
        assertEquals(2, new CityDao().getAll().size());
        assertEquals(9, new CategoryDao().getAll().size());
        assertEquals(14, new PoiDao().getAll().size());
        assertEquals("Gedimino pilies bokštas", new PoiDao().get(1).getName());
        assertEquals(4, new RouteDao().getAll().size());
        // Route 3's POIs come back in route order, not id order.
        assertEquals(Arrays.asList(10, 13, 11, 14, 9), ids(new RoutesPoiDao().getPoiSequence(3)));
        assertTrue(new RouteDao().get(1).getAllMedia().size() > 0);
        assertEquals(5, new GameDao().get(1).getQuestions().size());
    }

    @Test
    public void laterStartUpToDateOpensHomeWithoutToast() throws Exception {
        Host.firstRun("en");
        // Toasts are cleared so only the later start's toasts are checked.
        ShadowToast.reset();

        Host.launch();
        // The later start runs exactly one service.
        assertEquals(1, Host.runServices());
        Host.idle(3500);

        // An up-to-date start goes to home, with no toast.
        assertEquals(HomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(14, new PoiDao().getAll().size());
    }

    @Test
    public void languageChangeFromTheDrawerReloadsTheData() throws Exception {
        Activity home = Host.firstRun("en");
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((HomeActivity) home).onNavigationItemSelected(nav.getMenu().findItem(R.id.options));
        Activity languages = Host.start(Host.nextActivity());

        assertTrue(languages instanceof LanguageSelectActivity);
        // The current language's button is found by its "en" tag; its title shows the selected
        // colour.
        TextView current = languages.getWindow().getDecorView().findViewWithTag("en").findViewById(R.id.titleLabel);
        assertEquals(app.getColor(R.color.button_lang_selected_text), current.getCurrentTextColor());

        // Choosing Lithuanian ends on home, with the data reloaded in Lithuanian.
        assertTrue(Host.chooseLanguage(languages, "lt") instanceof HomeActivity);
        assertEquals("lt", LocaleHelper.getLanguage(app));
        assertEquals("Gedimino pilies bokštas", new PoiDao().get(1).getName());
    }

    @Test
    public void anUpdateThatEndsWhileTheLanguageScreenIsAwayOpensHome() throws Exception {
        // Without a first run the launch leads to the language screen.
        Host.launch();
        Host.idle(3500);
        ActivityController<LanguageSelectActivity> languages =
                Robolectric.buildActivity(LanguageSelectActivity.class, Host.nextActivity()).setup();
        languages.get().getWindow().getDecorView().findViewWithTag("en").performClick();
        Host.idle(0);

        // The language screen is stopped while the update service runs.
        languages.pause().stop();
        assertEquals(1, Host.runServices());
        // Once restarted and resumed, it moves on to home.
        languages.restart().resume();
        Host.idle(0);

        assertEquals(HomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateThatEndsWhileTheSplashIsPausedOpensHome() throws Exception {
        Host.firstRun("en");
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The splash is paused while the update runs, and it opens home after it resumes.
        splash.pause();
        assertEquals(1, Host.runServices());
        splash.resume();
        Host.idle(3500);

        assertEquals(HomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheRetryDialogRepeatsTheChoiceAndAFailedDownloadIsToldOf() throws Exception {
        Host.launch();
        Host.idle(3500);
        Activity languages = Host.start(Host.nextActivity());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting null takes the device
        // offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        languages.getWindow().getDecorView().findViewWithTag("en").performClick();
        Host.idle(0);
        DialogFragment dialog = (DialogFragment) languages.getFragmentManager().findFragmentByTag("NoInternetDialog");
        assertNotNull(dialog);
        // Offline, choosing a language shows the no-internet dialog and starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // The network is back but the server is stopped, so the retry starts a download that
        // fails.
        shadowOf(cm).setActiveNetworkInfo(online);
        api.stop();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(1, Host.runServices());

        // The failure is shown as a toast, and no next activity is started.
        assertEquals(Utils.getContext().getString(R.string.data_update_failed), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextActivity());
    }

    private static List<Integer> ids(List<PoiModel2> pois) {
        List<Integer> ids = new ArrayList<>();
        // The ids keep the order the DAO returned.
        for (PoiModel2 poi : pois) {
            ids.add(poi.getId());
        }
        return ids;
    }
}
