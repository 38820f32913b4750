/*
 * Runs the QR scanner and the quiz games under Robolectric against a local API server that setUp
 * starts and tearDown stops for each test. The static helpers drive the quiz in the order it
 * needs. startQuiz does the first run and then opens a game. answer, ok and confirm click through
 * a task and its dialogs. goOn and giveFix move the quiz on, and incorrectAnswers reads the count
 * the finished quiz hands back. openScanner goes from the quiz to its QR task and keeps the launch
 * intent, so the scanner's result can be fed back against that same intent.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.Result;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets its own server and fresh device settings from hostSetUp, so no test depends on
 * what another one left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class QrGamesTest {
    /**
     * Prefix of the in-app links the scanner recognises: with "p1" appended it opens POI 1, and
     * with "r2" it opens the routes screen, as the first test checks.
     */
    static final String QR = "https://www.tourguide.example/qr/";
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = hostSetUp();
    }

    @After
    public void tearDown() {
        // Stops the server that hostSetUp started, so it does not outlive the test that used it.
        api.stop();
    }

    /** The device: a camera with its permission, location permission, sounds that play; the API stand-in. */
    static ApiServer hostSetUp() throws Exception {
        // Robolectric's media player has no information about the app's sounds unless a provider
        // gives it. Here every source reports a 200 ms duration and no preparation delay, so the
        // sounds can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Reports a camera so the scanner screen can open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        // Both permissions are granted up front, so neither the scanner nor location tracking
        // stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return Host.startApiServer();
    }

    /** Game 1 started as its list starts it. */
    static QuizActivity startQuiz() throws Exception {
        return startQuiz(1);
    }

    /**
     * Goes through the English first run before the quiz starts. The quiz is opened with the same
     * GAME_ID extra the games list sends, and the list test shows that extra is 1 for the first
     * game.
     */
    static QuizActivity startQuiz(int gameId) throws Exception {
        Host.firstRun("en");
        return (QuizActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra(GameModel.GAME_ID, gameId));
    }

    /**
     * The option is a child index inside answer_layout, so it must be less than the current task's
     * answer count. The returned text view lets a caller read the colour the quiz gave the chosen
     * answer.
     */
    static TextView answer(Activity quiz, int option) {
        ViewGroup item = (ViewGroup) ((ViewGroup) quiz.findViewById(R.id.answer_layout)).getChildAt(option);
        item.performClick();
        // Idles so the click's effects are applied before the caller reads the view or opens the
        // next dialog.
        Host.idle(0);
        return item.findViewById(R.id.answerText);
    }

    /** OK on the correct-answer dialog. */
    static void ok() {
        // Clicks dialog_btn in whatever dialog is latest, so this must follow an answer that
        // opened the correct-answer dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Host.idle(0);
    }

    /**
     * Casts the latest dialog to an AppCompat AlertDialog and presses its positive button; the
     * quiz test uses it to confirm a skip.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    /**
     * Valid only once the quiz is finishing. It returns -1 when the result intent lacks the
     * incorrectAnswers extra.
     */
    static int incorrectAnswers(Activity quiz) {
        assertTrue(quiz.isFinishing());
        return shadowOf(quiz).getResultIntent().getIntExtra("incorrectAnswers", -1);
    }

    /**
     * Reads the latest dialog through two views: the platform message view of an AlertDialog and
     * the help_text view of the help dialog. One helper can therefore check both kinds of dialog.
     */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        for (TextView v : new TextView[]{dialog.findViewById(android.R.id.message), dialog.findViewById(R.id.help_text)}) {
            // A view that the dialog's layout lacks comes back null and is skipped, as is an empty
            // text, so the list holds only the texts actually shown.
            if (v != null && v.getText().length() > 0) out.add(v.getText().toString());
        }
        return out;
    }

    /** A location fix the given metres north of the navigation task's destination. */
    static Location fixNorthOfTower(double metres) {
        // Divides the metres by the 6378137 m Earth radius to get an arc in radians, then converts
        // it to degrees of latitude. For example, 200 m gives 3.1357e-5 rad, which is about
        // 0.0017966°, so the fix lands at about 54.68848, 25.29067.
        return fixAt(54.68668 + Math.toDegrees(metres / 6378137.0), 25.29067);
    }

    /**
     * The fix carries both the current wall-clock time and the elapsed-realtime stamp, so it reads
     * as a fresh GPS fix.
     */
    static Location fixAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    static void giveFix(Activity quiz, Location fix) {
        // Idles 2500 before the fix; RouteMapTest notes that the app asks for a fix at most every
        // 2 s, so a new fix is due by then.
        Host.idle(2500);
        shadowOf((LocationManager) quiz.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.idle(0);
    }

    /** Goes on past the given number of tasks, as skipping them does. */
    static void goOn(QuizActivity quiz, int tasks) {
        for (int i = 0; i < tasks; i++) {
            // Calls the quiz's own goNext directly. The QR test shows that four such steps add no
            // incorrect answers.
            quiz.goNext();
            Host.idle(0);
        }
    }

    /** The QR answer's scanner, opened from task 5 and started for the quiz. */
    static QRscannerActivity openScanner(QuizActivity quiz, Intent[] asked) {
        // Four steps from task 1 reach task 5, the QR task with the openCamera button.
        goOn(quiz, 4);
        quiz.findViewById(R.id.openCamera).performClick();
        // Keeps the launch intent in asked[0], because the caller must later hand the scanner's
        // result back against that same intent.
        asked[0] = shadowOf(quiz).getNextStartedActivityForResult().intent;
        // Builds the scanner from the quiz's own intent, so it returns a result to the quiz
        // instead of opening screens as the menu-launched scanner does.
        return Robolectric.buildActivity(QRscannerActivity.class, asked[0]).setup().get();
    }

    /**
     * Four scans go through one scanner: a POI link, a route link, a bare host name that gains an
     * http scheme and opens in a browser, and plain text that only shows a toast.
     */
    @Test
    public void qrScannerOpensPoiRouteBrowserOrShowsBadUrl() throws Exception {
        Activity home = Host.firstRun("en");
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((HomeActivity) home).onNavigationItemSelected(nav.getMenu().findItem(R.id.qr_scanner));
        // The home menu item starts the scanner as a new activity, which is taken from the
        // started-activity queue and run.
        QRscannerActivity scanner = (QRscannerActivity) Host.start(Host.nextActivity());

        scanner.handleResult(new Result(QR + "p1", null, null, null));
        assertEquals(1, Host.nextActivity().getIntExtra("poiId", -1));
        scanner.handleResult(new Result(QR + "r2", null, null, null));
        assertTrue(Host.nextActivity().getComponent().getClassName().endsWith("RoutesnewActivity"));
        scanner.handleResult(new Result("www.example.com/about", null, null, null));
        Intent browser = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/about", browser.getDataString());
        scanner.handleResult(new Result("just some text", null, null, null));
        assertEquals("This QR code holds no valid address", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks from home to the cities, then to a city's games, then to the quiz launch. The quiz's
     * result is faked, so only the list screens are tested here.
     */
    @Test
    public void gamesListCitiesAndGamesAndShowTheResult() throws Exception {
        HomeActivity home = (HomeActivity) Host.firstRun("en");
        home.onGameMenuClicked(null);
        Activity cities = Host.start(Host.nextActivity());
        assertTrue(Host.texts(cities).containsAll(asList("Vilnius", "Trakai")));
        ((ViewGroup) cities.findViewById(R.id.regionLayout)).getChildAt(0).performClick();
        Activity games = Host.start(Host.nextActivity());
        assertTrue(Host.texts(games).contains("Old Town Riddles"));

        ((RecyclerView) games.findViewById(R.id.gameRecycler)).getChildAt(0).performClick();
        Intent quiz = shadowOf(games).getNextStartedActivityForResult().intent;
        assertEquals(1, quiz.getIntExtra(GameModel.GAME_ID, -1));
        // Hands back a result with 2 incorrect answers without running the quiz; the games screen
        // must show that count in its result dialog.
        shadowOf(games).receiveResult(quiz, Activity.RESULT_OK, new Intent().putExtra("incorrectAnswers", 2));
        Host.idle(0);
        assertEquals(asList("Incorrect answers: 2"), dialogTexts());
    }

    /**
     * Walks all five tasks: help and a wrong pick on task 1, the help dialog on task 2, a menu
     * skip on task 3, an image pick on task 4 and the skip button on the QR task 5.
     */
    @Test
    public void quizRunsTasksWithHelpSkipAndReturnsIncorrectCount() throws Exception {
        QuizActivity quiz = startQuiz();
        assertTrue(Host.texts(quiz).containsAll(asList("Task 1 of 5", "In which year was Vilnius first mentioned?", "1323")));
        shadowOf(quiz).clickMenuItem(R.id.helpMe);
        // Help on task 1 opens POI 2 rather than a dialog.
        assertEquals(2, Host.nextActivity().getIntExtra("poiId", -1));
        // The wrong pick is made first and the right one second. Each answer's text colour must
        // differ, and the count at the end still includes the wrong pick.
        assertEquals(0xFFFE1944, answer(quiz, 0).getCurrentTextColor());
        assertEquals(0xFF4FAE50, answer(quiz, 1).getCurrentTextColor());
        ok();

        assertTrue(Host.texts(quiz).containsAll(asList("Task 2 of 5", "Which brick colour dominates this building?")));
        shadowOf(quiz).clickMenuItem(R.id.helpMe);
        Host.idle(0);
        assertEquals(asList("Look at the facade of St. Anne's Church."), dialogTexts());
        answer(quiz, 0);
        ok();

        assertTrue(Host.texts(quiz).contains("Task 3 of 5"));
        // Skipping from the menu asks for confirmation, so confirm must follow before the next
        // task shows.
        shadowOf(quiz).clickMenuItem(R.id.skipTask);
        confirm();
        assertTrue(Host.texts(quiz).contains("Listen to the recording and pick the place it describes."));
        quiz.findViewById(R.id.thirdImg).performClick();
        Host.idle(0);
        ok();
        assertTrue(Host.texts(quiz).contains("Scan the QR code at the tower entrance."));
        quiz.findViewById(R.id.skip).performClick();
        confirm();
        // The 3 is the wrong pick on task 1 plus the two skips on tasks 3 and 5. The right answers
        // on tasks 2 and 4 add nothing.
        assertEquals(3, incorrectAnswers(quiz));
    }

    /**
     * Scanning exactly the QR task's value makes the scanner finish with RESULT_OK. Once that
     * result is passed back, the quiz counts task 5 as right.
     */
    @Test
    public void qrAnswerScanOfTheTaskValueCountsAsRight() throws Exception {
        QuizActivity quiz = startQuiz();
        Intent[] asked = new Intent[1];
        QRscannerActivity scanner = openScanner(quiz, asked);
        scanner.handleResult(new Result("GEDIMINAS-TOWER", null, null, null));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Returns the scanner's own result intent to the quiz under the intent that started the
        // scanner, as a real activity result would arrive.
        shadowOf(quiz).receiveResult(asked[0], Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Host.idle(0);
        ok();
        // The count is 0 because goNext for tasks 1 to 4 added nothing and the scan was right.
        assertEquals(0, incorrectAnswers(quiz));
    }

    @Test
    public void navigationTaskShowsDestinationDistanceAndRightInsideRadius() throws Exception {
        QuizActivity quiz = startQuiz();
        // Two steps from task 1 reach task 3, the navigation task.
        goOn(quiz, 2);
        assertFalse("the last quiz task's answers are gone", Host.texts(quiz).contains("Red"));
        List<Object> map = new ArrayList<>();
        ((MapView) quiz.findViewById(R.id.mapView)).getMapAsync(map::add);
        Host.idle(0);
        com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap = (com.mapbox.mapboxsdk.maps.MapboxMap) map.get(0);
        // The single marker sits on the destination that fixNorthOfTower measures from, and one
        // polyline is drawn toward it.
        assertEquals(new LatLng(54.68668, 25.29067), mapboxMap.getMarkers().get(0).getPosition());
        assertEquals(1, mapboxMap.getPolylines().size());
        NotificationManager notifications = (NotificationManager) quiz.getSystemService(Context.NOTIFICATION_SERVICE);
        // The quiz posts one notification on the app's channel, and only that channel exists.
        assertEquals(App.NOTIFICATION_CHANNEL_ID, shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        assertEquals(1, notifications.getNotificationChannels().size());

        // A fix 200 m north must show exactly "200 m", which confirms that fixNorthOfTower's
        // degree offset matches the app's distance.
        giveFix(quiz, fixNorthOfTower(200));
        assertTrue(Host.texts(quiz).contains("Distance left: 200 m"));
        // 10 m away is inside the target radius, so the correct-answer dialog opens; its OK moves
        // the quiz on to task 4.
        giveFix(quiz, fixNorthOfTower(10));
        ok();
        assertTrue(Host.texts(quiz).contains("Task 4 of 5"));
    }
}
