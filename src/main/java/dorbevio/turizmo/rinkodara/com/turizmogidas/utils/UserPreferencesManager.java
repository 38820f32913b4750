/*
 * Keeps the signed-in user's profile in the default SharedPreferences and mirrors that user's
 * trips from Firestore. One shared instance is created lazily by getInstance. saveUserProfile
 * writes the profile and, when the stored user id is positive, calls initiateFirestore. That
 * method points at users/<id>, writes to that document and registers a trips listener. Each
 * listener update rebuilds allPoisInTrips and hands tripList to every callback, keyed by caller
 * name. logOut clears the profile keys and removes that listener, so it expects initiateFirestore
 * to have run first.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MyTripsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class stores userId, sessionId, token for authorized user
 * Also store trips and Firebase reference
 */

public class UserPreferencesManager {
    private final static String TAG = "UserPreferencesManager";
    /**
     * Public keys can be read from outside: USER_ID is stored as an int for getUserPrefValue,
     * while LOGIN_TYPE, IMG_URL and USER_NAME are strings for getPrefValue.
     */
    public final static String USER_ID = "USER_ID";
    private final static String SESSION_ID = "SESSION_ID";
    public final static String LOGIN_TYPE = "LOGIN_TYPE";
    public final static String IMG_URL = "IMG_URL";
    public final static String USER_NAME = "USER_NAME";
    private final static String USER_EMAIL = "USER_EMAIL";
    private final static String AUTH_TOKEN = "AUTH_TOKEN";
    private final static String MYTRIPS_SYNCHED_APP2SERVER = "MYTRIPS_SYNCHED_APP2SERVER";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserPreferencesManager instance;
    private SharedPreferences defPreferences;
    /**
     * Null until initiateFirestore runs.
     */
    private ListenerRegistration firestoreListener;

    /**
     * Receives the shared tripList object itself, not a copy made here.
     */
    public interface onTripUpdatesListener {
        void onUpdate(ArrayList<MyTripModelFire> tripList);
    }

    public Locale getLocale() {
        return new Locale(getUserLangTag());
    }

    public void saveUserProfile(int userId, String sessionId, String loginType, String imgUrl, String name, String email, String authToken) {
        Log.d(TAG, "saveUserProfile()");
        SharedPreferences.Editor editor = defPreferences.edit();
        editor.putInt(USER_ID, userId);
        editor.putString(SESSION_ID, sessionId);
        editor.putString(LOGIN_TYPE, loginType);
        editor.putString(IMG_URL, imgUrl);
        editor.putString(USER_NAME, name);
        editor.putString(USER_EMAIL, email);
        editor.putString(AUTH_TOKEN, authToken);
        // Every profile save marks trips as synced to the server.
        editor.putBoolean(MYTRIPS_SYNCHED_APP2SERVER, true);
        editor.apply();
        // Reads the id just written: 42 sets up Firestore under users/42, while 0 or -1 skips
        // Firestore.
        if (isLoggedIn()) initiateFirestore();

    }

    /**
     * Retrieve Firebase instance for trip info
     */
    public void initiateFirestore() {
        Log.d(TAG, "initiateFirestore");

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        Map<String, Object> dummyData = new HashMap<>();
        dummyData.put("last_activity", "now");
        fireUser = db.collection("users").document(String.valueOf(App.user.getUserId()));
        // set without merge options replaces the whole user document with this single field.
        fireUser.set(dummyData);
        fireTrips = fireUser.collection("trips");
        // The callback reads tripList after each update and derives everything else from it.
        firestoreListener = MyTripsHelper.registerTripsListener(tripList, () -> {
            // Rebuilt as a new list, not cleared. POIs in several trips repeat: POI 7 in two trips
            // appears twice, and callers holding the old list keep stale data.
            allPoisInTrips = new ArrayList<>();
            for (MyTripModelFire trip : tripList) {
                allPoisInTrips.addAll(trip.getPoiListIds());
            }
            // Runs after the rebuild, so callbacks calling getAllPoisInTrips see the current POIs.
            postToTripUpdateCallbacks();
            Log.d(TAG, "onUpdate(): Trip list updated, POIs in any trips: " + allPoisInTrips.toString());
        });

    }

    public void setBaseMapLoaded(boolean isLoaded) {
        SharedPreferences.Editor editor = defPreferences.edit();
        editor.putBoolean("db_ready", isLoaded);
        editor.apply();
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static UserPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferencesManager(context);
        }
        return instance;
    }

    /**
     * @param onUpdateListener is invoked right away if trips are already loaded
     */
    public void addTripUpdatesListener(String posterClassName, onTripUpdatesListener onUpdateListener) {
        Log.d(TAG, "addTripUpdatesListener");
        // Keyed by name, so registering the same name again replaces the earlier listener.
        tripUpdateCallbacks.put(posterClassName, onUpdateListener);
        // An empty list means the listener waits for the next Firestore update.
        if (tripList.size() > 0) onUpdateListener.onUpdate(tripList);
    }

    public void removeTripUpdateListener(String posterClassName) {
        Log.d(TAG, "removeTripUpdateListener " + tripUpdateCallbacks.size());
        tripUpdateCallbacks.remove(posterClassName);
        Log.d(TAG, "total left: " + tripUpdateCallbacks.size());
    }

    private void postToTripUpdateCallbacks() {
        Log.d(TAG, "postToTripUpdateCallbacks() " + tripUpdateCallbacks.size());
        // Only logs; the loop below then runs over nothing.
        if (tripUpdateCallbacks.size() == 0) {
            Log.d(TAG, "0 callbacks, stopping");
        }
        // Goes over a copy, so a listener may remove itself; one that throws doesn't stop the rest.
        for (Map.Entry<String, onTripUpdatesListener> entry : new ArrayList<>(tripUpdateCallbacks.entrySet())) {
            try {
                Log.d(TAG, "posting to " + entry.getKey());
                entry.getValue().onUpdate(tripList);
            } catch (Exception e) {
                Log.e(TAG, "posting to " + entry.getKey() + " failed", e);
            }
        }
    }

    /**
     * One list object for the instance's whole life; resetTripList clears it in place.
     */
    private ArrayList<MyTripModelFire> tripList = new ArrayList<>();
    private ArrayList<Integer> allPoisInTrips = new ArrayList<>();
    /**
     * Holds at most one listener per posterClassName.
     */
    private Map<String, onTripUpdatesListener> tripUpdateCallbacks = new HashMap<>();

    private DocumentReference fireUser;
    private CollectionReference fireTrips;

    public ArrayList<Integer> getAllPoisInTrips() {
        return allPoisInTrips;
    }

    private UserPreferencesManager(Context context) {
        Log.d(TAG, "UserPreferencesManager()");
        Log.d(TAG, "android.os.Build.VERSION: " + Build.VERSION.SDK_INT);
        // The default preferences file, shared with any other code using PreferenceManager
        // defaults.
        defPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void logOut() {
        Log.d(TAG, "logOut()");
        SharedPreferences.Editor editor = defPreferences.edit();
        // Writes -1 instead of removing the key; getUserId's default is also -1, so isLoggedIn is
        // false either way.
        editor.putInt(USER_ID, -1);
        editor.remove(SESSION_ID);
        editor.remove(LOGIN_TYPE);
        editor.remove(IMG_URL);
        editor.remove(USER_NAME);
        editor.remove(USER_EMAIL);
        editor.remove(AUTH_TOKEN);
        editor.remove(MYTRIPS_SYNCHED_APP2SERVER);
        editor.apply();

        // turn off firebase real-time data
        firestoreListener.remove();
    }

    public String getPrefValue(String key) {
        // Null when the key is absent.
        String value = defPreferences.getString(key, null);
        if (value != null) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * -1 means no user saved or logged out.
     */
    public int getUserId() {
        return defPreferences.getInt(USER_ID, -1);
    }

    public String getName() {
        // Empty-string defaults let isImg call length without a null check.
        return defPreferences.getString(USER_NAME, "");
    }

    public String getImgUrl() {
        return defPreferences.getString(IMG_URL, "");
    }

    public String getSessionId() {
        return defPreferences.getString(SESSION_ID, null);
    }

    private String getAuthToken() {
        return defPreferences.getString(AUTH_TOKEN, null);
    }

    public CollectionReference getFireTripsRef() {
        return fireTrips;
    }

    public ArrayList<MyTripModelFire> getTripList() {
        Log.d(TAG, "getTripList()");
        return tripList;
    }

    public void resetTripList() {
        // Empties the same list the Firestore trips listener fills, so later updates still reach it.
        tripList.clear();
    }

    /**
     * Example: "" or "a" gives false; any two or more characters give true.
     */
    public Boolean isImg() {
        if (getImgUrl().length() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Simple check whether user has logged in,
     * doesn't check if current token is still valid
     */
    public boolean isLoggedIn() {
        // Zero and negative ids count as logged out.
        return getUserId() > 0;
    }

    @Deprecated
    public String getUserLangTag() {
        return LocaleHelper.getLanguage(App.getAppContext());
    }

    /**
     * Meant for int-valued keys; SharedPreferences throws ClassCastException for a key stored as a
     * string.
     */
    public int getUserPrefValue(String key) {
        return defPreferences.getInt(key, -1);
    }

    public Long getDbTimestamp () {
        // 0 when never saved.
        return defPreferences.getLong("db_timestamp", 0);
    }

    /**
     * DataUpdateService writes here after a run that updated data.
     */
    public void setDbTimestamp(Long timestamp) {
        SharedPreferences.Editor editor = defPreferences.edit();
        editor.putLong("db_timestamp", timestamp);
        editor.apply();
    }
}
