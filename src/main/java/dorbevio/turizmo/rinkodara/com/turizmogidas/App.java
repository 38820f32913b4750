package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.util.List;

/**
 * The application: holds the user preferences singleton, the app context, the database and the
 * repository of POIs locked by paid routes.
 */
public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Channel of the ongoing location notifications (route navigation, game navigation task).
     */
    public static final String NOTIFICATION_CHANNEL_ID = "channel_01";

    /**
     * The same singleton that UserPreferencesManager.getInstance(Context) gives.
     */
    public static UserPreferencesManager user;

    private static App instance;

    private LockablePoisRepo lockablePoisRepo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else: model classes read App.user and the app context when they load.
        instance = this;
        user = UserPreferencesManager.getInstance(this);
        Log.d(TAG, "onCreate()");

        // The app context's resources follow the chosen language, so texts built outside an
        // activity (toasts, notifications) are in that language too.
        LocaleHelper.onAttach(this);

        createNotificationChannel();

        // A user logged in during an earlier run gets the trips listener again, which logOut needs.
        if (user.isLoggedIn()) {
            user.initiateFirestore();
        }
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static App getInstance() {
        return instance;
    }

    public static SQLiteDatabase getDb() {
        return DbHelper.getDb();
    }

    /**
     * Forgets when the database was last synced with the backend, so the next update loads
     * everything again.
     */
    public static void resetBackendToDatabaseSyncTimestamp() {
        Log.d(TAG, "resetBackendToDatabaseSyncTimestamp()");
        user.setDbTimestamp(0L);
    }

    /**
     * Built from the stored routes on first use after a start, and rebuilt by
     * resetLockablePoisRepo whenever a new route list is saved.
     */
    public LockablePoisRepo getLockablePoisRepo() {
        if (lockablePoisRepo == null) {
            resetLockablePoisRepo(new RouteDao().getAll());
        }
        return lockablePoisRepo;
    }

    public void resetLockablePoisRepo(List<RouteModel> routes) {
        Log.d(TAG, "resetLockablePoisRepo() routes: " + (routes == null ? 0 : routes.size()));
        lockablePoisRepo = new LockablePoisRepo(routes, new UnlockedRoutesRepo(this));
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) return;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                getString(R.string.notification_channel_location), NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
    }
}
