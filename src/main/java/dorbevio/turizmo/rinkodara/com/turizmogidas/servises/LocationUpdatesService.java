package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Target of the "stop" action of the ongoing location notification (route navigation, game
 * navigation task). Started with EXTRA_STARTED_FROM_NOTIFICATION = true, it sends the local
 * broadcast ACTION_STOP_LOCATION_UPDATES and stops itself. BaseActivity listens for that action:
 * it stops its location updates, removes the notification and tells its LocationCallback
 * listeners onListeningStopped, so a running navigation stops.
 */
public class LocationUpdatesService extends Service {
    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    private static final String PACKAGE_NAME = "dorbevio.turizmo.rinkodara.com.turizmogidas.servises";

    public static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";

    /**
     * Local broadcast sent when the user stops location updates from the notification.
     */
    public static final String ACTION_STOP_LOCATION_UPDATES = PACKAGE_NAME + ".stop_location_updates";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        if (intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false)) {
            Log.d(TAG, "stop requested from notification");
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent(ACTION_STOP_LOCATION_UPDATES));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }
}
