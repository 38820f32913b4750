/*
 * Robolectric tests of social login, the logged-in session and the My trips features against a
 * fresh ApiServer, with trips stored through MyTripsHelper and Firestore. Login tests open the
 * drawer's register dialog, tap a sign-in button, and feed a fake sign-in result into
 * LoginActivity. They then wait, since the session finishes after the result rather than within
 * that call. Trip tests log in by saving a profile directly, then edit trips through the POI
 * detail heart, the My trips list, drag callbacks or a collection listener. After each edit they
 * check what is stored.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.ListenerRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MyTripsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTripsTest {
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = Host.startApiServer();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** A restart: the preferences singleton is made anew and App starts again; Firestore's data stays. */
    private static void restartApp() throws Exception {
        // Clears the private static singleton by reflection, so the next access rebuilds it from
        // stored preferences. App.onCreate then reruns the app's start-up.
        Field instance = UserPreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Calls onNavigationItemSelected directly on HomeActivity, so the menu's listener wiring is
     * bypassed. The idle lets the resulting work run.
     */
    private static void drawer(Activity home, int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((HomeActivity) home).onNavigationItemSelected(nav.getMenu().findItem(id));
        Host.idle(0);
    }

    private static String headerName(Activity home) {
        return ((TextView) home.findViewById(R.id.profile_name)).getText().toString();
    }

    /** Drawer login, a tap on a sign-in button; returns LoginActivity and the sign-in it asked for. */
    private static Activity signIn(Activity home, int button) throws Exception {
        drawer(home, R.id.login);
        // The register dialog is a framework DialogFragment, so its buttons are found through
        // getDialog.
        DialogFragment social = (DialogFragment) home.getFragmentManager().findFragmentByTag("SocialRegisterDialogFragment");
        social.getDialog().findViewById(button).performClick();
        return Host.start(Host.nextActivity());
    }

    private static void logIn() {
        // Saves a profile with user id 7, which makes App.user logged in without any API call.
        App.user.saveUserProfile(7, "s7", "google", "", "Jonas", "j@example.com", "t7");
    }

    @Test
    public void facebookLoginSavesSessionAndHomeShowsName() throws Exception {
        Activity login = signIn(Host.firstRun("en"), R.id.social_register_facebook);
        // Feeds a result back for the Intent that LoginActivity started for result, carrying the
        // token, user id, name and email extras.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb1")
                        .putExtra(LoginManager.EXTRA_NAME, "Ona Onaite").putExtra(LoginManager.EXTRA_EMAIL, "ona@example.com"));

        // The session is created off the main thread, so the test polls with Host.await until
        // login completes or the attempts run out.
        assertTrue(Host.await(() -> App.user.isLoggedIn()));
        // The user id is 1, the id the API session returned, not the profile id "fb1".
        assertEquals(1, App.user.getUserId());
        assertEquals("facebook", App.user.getPrefValue(UserPreferencesManager.LOGIN_TYPE));
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());
        assertEquals("Ona Onaite", headerName(Host.start(Host.nextActivity())));
    }

    @Test
    public void googleLoginSavesTheSessionUserIdOfEachAccount() throws Exception {
        // Token a maps to id 1 and token b to id 2, and a repeated token a gives 1 again. So an
        // account keeps its id across logins.
        String[] tokens = {"g-token-a", "g-token-b", "g-token-a"};
        int[] ids = {1, 2, 1};
        Activity home = Host.firstRun("en");
        for (int i = 0; i < tokens.length; i++) {
            Activity login = signIn(home, R.id.social_register_google);
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g" + i).putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID_TOKEN, tokens[i]));
            assertTrue(Host.await(() -> App.user.isLoggedIn()));
            assertEquals(ids[i], App.user.getUserId());
            home = Host.start(Host.nextActivity());
            // Logging out after each round makes the next await wait for a real new login rather
            // than pass at once.
            App.user.logOut();
        }
    }

    @Test
    public void failedSessionShowsLoginFailed() throws Exception {
        Activity login = signIn(Host.firstRun("en"), R.id.social_register_google);
        // An account without an id token: the API refuses the session.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g1"));

        // Failure is detected by LoginActivity finishing, followed by the "Login failed" toast,
        // with the user still logged out.
        assertTrue(Host.await(() -> login.isFinishing()));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(App.user.isLoggedIn());
    }

    @Test
    public void logoutAfterRestartShowsGuest() throws Exception {
        // The profile is saved before the restart, so the header shows "Jonas" only if the session
        // was persisted in preferences.
        logIn();
        restartApp();
        Activity home = Host.firstRun("en");
        assertEquals("Jonas", headerName(home));

        drawer(home, R.id.logout);
        Host.start(Host.nextActivity());

        assertFalse(App.user.isLoggedIn());
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
        home = Host.start(new Intent(home, HomeActivity.class));
        assertEquals("Not logged in", headerName(home));
    }

    @Test
    public void heartAddsPoiToNewTripAndUncheckRemovesIt() throws Exception {
        Host.firstRun("en");
        logIn();
        // Opens the detail screen of POI 1 directly through its newInstance Intent.
        Activity detail = Host.start(PoisnewDetailActivity.newInstance(RuntimeEnvironment.getApplication(), 1));
        Dialog dialog = addToNewTripFromHeart(detail, "Weekend");

        // POI 1 is in a trip, and the heart icon switches to its remove variant.
        assertEquals(Arrays.asList(1), App.user.getAllPoisInTrips());
        assertEquals(R.drawable.heartminus_obj, heartIcon(detail));
        LinearLayout boxes = dialog.findViewById(R.id.choose_travel_list);
        assertEquals("Weekend", ((TextView) boxes.getChildAt(0)).getText().toString());

        // Tapping the trip's checked box again takes POI 1 out, and the icon returns to the add
        // variant.
        boxes.getChildAt(0).performClick();
        Host.idle(0);
        assertTrue(App.user.getAllPoisInTrips().isEmpty());
        assertEquals(R.drawable.heart_add_obj, heartIcon(detail));
    }

    @Test
    public void poiDetailOpensAfterTheTripListIsReset() throws Exception {
        Activity home = Host.firstRun("en");
        // After the trip list is reset, the detail screen must still open, and opening it must not
        // put a trip back in the list.
        App.user.resetTripList();
        Activity detail = Host.start(PoisnewDetailActivity.newInstance(home, 1));
        assertTrue(Host.texts(detail).contains("Gediminas' Castle Tower"));
        assertTrue(App.user.getTripList().isEmpty());
    }

    /** Taps the detail's heart and adds the POI to a new trip of this name; returns the dialog. */
    static Dialog addToNewTripFromHeart(Activity detail, String tripName) {
        // Opens the choose-travel dialog from the heart menu item. The idle lets the fragment be
        // added before it is looked up by tag.
        shadowOf(detail).clickMenuItem(R.id.menu_favorites_heart);
        Host.idle(0);
        Dialog dialog = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("ChooseTravelDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.choose_travel_new_name)).setText(tripName);
        dialog.findViewById(R.id.choose_travel_add).performClick();
        Host.idle(0);
        return dialog;
    }

    static int heartIcon(Activity detail) {
        // Reads back the resource id of the drawable on the heart menu item.
        return shadowOf(shadowOf(detail).getOptionsMenu().findItem(R.id.menu_favorites_heart).getIcon()).getCreatedFromResId();
    }

    /** My trips with one trip of POIs 1, 2, 3, opened; returns the POI list. */
    private static RecyclerView openTrip() throws Exception {
        Activity home = Host.firstRun("en");
        logIn();
        // The trip is saved straight to the trips collection, so My trips is expected to list it
        // as "Places: 3".
        MyTripModelFire trip = new MyTripModelFire("Weekend");
        trip.getPoiListIds().addAll(Arrays.asList(1, 2, 3));
        trip.save();
        drawer(home, R.id.my_trips);
        Activity trips = Host.start(Host.nextActivity());
        assertTrue(Host.texts(trips).containsAll(Arrays.asList("Weekend", "Places: 3")));
        ((RecyclerView) trips.findViewById(R.id.mytrips_recycler)).getChildAt(0).performClick();
        Host.idle(0);
        assertTrue(Host.texts(trips).containsAll(Arrays.asList("Gediminas' Castle Tower", "Vilnius Cathedral", "St. Anne's Church")));
        return trips.findViewById(R.id.mytrip_pois_recycler);
    }

    @Test
    public void myTripShowsPoisOpensAndDeletesThem() throws Exception {
        RecyclerView pois = openTrip();
        // Deleting child 1 (POI 2) leaves [1, 3] stored and two rows. Child 1 is now POI 3, so
        // tapping it opens the detail with poiId 3.
        pois.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        Host.idle(0);
        assertEquals(Arrays.asList(1, 3), savedPoiIds());
        assertEquals(2, pois.getChildCount());

        pois.getChildAt(1).performClick();
        Intent opened = Host.nextActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("poiId", -1));
    }

    @Test
    public void poiOrderIsSavedAfterAMove() throws Exception {
        RecyclerView pois = openTrip();
        // The trip's drag helper is taken to be the list's first item decoration. Its callback is
        // read from the private mCallback field.
        ItemTouchHelper helper = (ItemTouchHelper) pois.getItemDecorationAt(0);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        RecyclerView.ViewHolder first = pois.findViewHolderForAdapterPosition(0);
        // Moving row 0 over row 1 reorders only the list on screen. The new order [2, 1, 3] is
        // stored once clearView ends the drag.
        callback.onMove(pois, first, pois.findViewHolderForAdapterPosition(1));
        assertEquals("not saved while dragging", Arrays.asList(1, 2, 3), savedPoiIds());
        callback.clearView(pois, first);
        Host.idle(0);
        assertEquals(Arrays.asList(2, 1, 3), savedPoiIds());
    }

    private static List<Integer> savedPoiIds() {
        // Reads the stored order from the collection's first document, which is the only trip in
        // these tests.
        return MyTripsHelper.getTripsCollection().get().getResult().getDocuments().get(0)
                .toObject(MyTripModelFire.class).getPoiListIds();
    }

    @Test
    public void tripListenerIsToldOnAddAndRemove() throws Exception {
        logIn();
        ArrayList<MyTripModelFire> trips = new ArrayList<>();
        int[] told = {0};
        // The listener fills the given list and runs the callback on each change. The asserts
        // right after save and delete expect this to happen before those calls return.
        ListenerRegistration registration = MyTripsHelper.registerTripsListener(trips, () -> told[0]++);
        MyTripModelFire trip = new MyTripModelFire("Weekend");
        trip.save();
        assertEquals(1, trips.size());
        assertEquals(trip.getId(), trips.get(0).getId());
        int afterAdd = told[0];

        MyTripsHelper.getTripsCollection().document(trip.getId()).delete();
        // Deleting the trip's document triggers exactly one more callback and empties the list.
        assertEquals(afterAdd + 1, told[0]);
        assertTrue(trips.isEmpty());
        // Removing the registration stops further updates to the local list.
        registration.remove();
    }
}
