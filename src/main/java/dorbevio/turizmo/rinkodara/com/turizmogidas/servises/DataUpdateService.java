/*
 * Runs a background data refresh. newInstance builds an intent that carries a language code and
 * the timestamp of the last DB update, and onHandleIntent, on the IntentService worker thread,
 * passes the update action to processUpdate. processUpdate deletes the local database when the
 * timestamp is not positive or the language differs from the current locale. It then registers
 * three fetches (general data, routes, POIs) on one MultiRequest. Its finish callback turns the
 * result counts into one of three status codes, which broadcastFinishedUpdate sends locally under
 * ACTION_UPDATE_PROCESSED, with the code in BUNDLE_UPDATE_STATUS.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Tris db operationGet requests in row
 */

public class DataUpdateService extends IntentService {
    private static final String TAG = DataUpdateService.class.getSimpleName();

    public final static String BUNDLE_UPDATE_STATUS = "update_status";
    public final static String BUNDLE_UPDATED_TIMESTAMP = "update_timestamp";
    public final static String BUNDLE_LANG = "lang";
    /**
     * Receivers listen for this action; newInstance sets ACTION_UPDATE instead on the start
     * intent.
     */
    public final static String ACTION_UPDATE_PROCESSED = "update_processed";
    public final static String ACTION_UPDATE = "update";

    /**
     * Values sent in BUNDLE_UPDATE_STATUS; processUpdate picks exactly one per run, either from
     * the finish callback or from its catch block.
     */
    public final static int STATUS_ALREADY_UPTODATE = 1;
    public final static int STATUS_UPDATED = 2;
    public final static int STATUS_FAILED = 3;

    /**
     * Overwritten by each handled intent.
     */
    private String action;
    private int id;

    public DataUpdateService() {
        super("UpdateService");
        Log.d(TAG, "Constructor()");
    }

    /**
     * Builds the start intent for an update run. onHandleIntent reads the extras back under the
     * same keys.
     */
    public static Intent newInstance(String lang, long timestamp) {
        Intent intent = new Intent(Utils.getContext(), DataUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(BUNDLE_LANG, lang);
        intent.putExtra(BUNDLE_UPDATED_TIMESTAMP, timestamp);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");
        if (intent != null) {
            // Intents without an action are dropped before any broadcast, so listeners get no
            // status for them.
            if (intent.getAction() == null) return;
            String lang;
            Long updatedTime;

            lang = intent.getStringExtra(BUNDLE_LANG);
            // A missing timestamp defaults to 0, which processUpdate treats as an empty DB and
            // answers with a full reset.
            updatedTime = intent.getLongExtra(BUNDLE_UPDATED_TIMESTAMP, 0);

            action = intent.getAction();
            Log.d(TAG, "action: " + action);

            switch (action) {
                case ACTION_UPDATE:
                    processUpdate(lang, updatedTime);
                    break;
                default:
                    Log.e(TAG, "action unknown: " + intent.getAction());
                    break;
            }
        }
    }

    /**
     * @param remoteTimestamp timestamp of the last DB update
     */
    private void processUpdate(String paramLang, Long remoteTimestamp) {
        Log.d(TAG, "processUpdate() lang=" + paramLang
                + ", localeLang=" + LocaleHelper.getLanguage(getApplicationContext())
                + ", updated=" + remoteTimestamp);

        // Example: timestamp 0 resets. Timestamp 1700 with lang "en" while the locale is "lt"
        // resets. Timestamp 1700 with matching langs keeps the DB, and the timestamp is passed on
        // to the requests.
        if (remoteTimestamp <= 0 || !paramLang.equals(LocaleHelper.getLanguage(getApplicationContext()))) {
            Log.d(TAG, "Reseting DB because language has changed or DB is empty");
            DbHelper.deleteDatabase(getApplicationContext());
        }
        MultiRequest multi = new MultiRequest();
        multi.setRequestLangCode(paramLang);
        multi.setRequestUpdatedTimestamp(remoteTimestamp);
        multi.setExecuteSave(true);
        // All three requests share the language and timestamp set above.
        multi.registerRequest(BaseRequest.FUNCTION_GET_GENERAL_DATA);
        multi.registerRequest(BaseRequest.FUNCTION_GET_ROUTE_LIST);
        multi.registerRequest(BaseRequest.FUNCTION_GET_POI_LIST);
        try {
            multi.executeMultiRequest((resTotal, resOk, resUpdated, resUpToDate, resSkipped, model) -> {
                Log.d(TAG, "onFinished() resTotal=" + resTotal + ", resOk=" + resOk
                        + ", resUpToDate=" + resUpToDate);

                // Any updated result wins even if others failed. Example: total 3, ok 2, updated 1
                // gives STATUS_UPDATED. Total 3, ok 3, updated 0 gives ALREADY_UPTODATE. Total 3,
                // ok 2, updated 0 gives FAILED.
                if (resUpdated > 0) {
                    Log.d(TAG, "UPDATED");
                    // Save timestamp_epoch to app prefs
                    App.user.setDbTimestamp(Utils.getTimestamp());
                    // The locale changes only after an update, so the next run's language check
                    // compares against the language whose data is now stored.
                    LocaleHelper.setLocale(Utils.getContext(), paramLang);
                    broadcastFinishedUpdate(STATUS_UPDATED);
                } else if (resTotal == resOk) {
                    Log.d(TAG, "STATUS_ALREADY_UPTODATE");
                    broadcastFinishedUpdate(STATUS_ALREADY_UPTODATE);
                } else {
                    Log.d(TAG, "STATUS_FAILED");
                    broadcastFinishedUpdate(STATUS_FAILED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            broadcastFinishedUpdate(STATUS_FAILED);
        }
    }

    private void broadcastFinishedUpdate(int status) {
        Log.d(TAG, "broadCastFinishedTask()");
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_UPDATE_PROCESSED);
        localIntent.putExtra(BUNDLE_UPDATE_STATUS, status);
        // Only receivers registered with LocalBroadcastManager in this process get the status.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Returning null means clients cannot bind; the service only works through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
