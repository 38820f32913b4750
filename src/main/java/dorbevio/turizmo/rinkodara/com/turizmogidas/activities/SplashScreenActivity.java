/*
 * Shows the splash layout and then routes on the stored database timestamp. With a positive
 * timestamp it displays a Loader2 after a delay, listens for the local "update_processed"
 * broadcast and starts DataUpdateService with the current language and that timestamp. When the
 * status arrives, the receiver removes itself, and in the loader's callback it reports the status
 * and opens the flavor's home screen. Without a timestamp it opens language selection after
 * SPLASH_SCREEN_TIME.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Loader2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class SplashScreenActivity extends BaseActivity
{
    /**
     * 3000 ms, used both as the loader delay and as the delay before language selection.
     */
    private static final int SPLASH_SCREEN_TIME = 2000 + 1000;
    private static String TAG = SplashScreenActivity.class.getSimpleName();

    private Loader2 loader;

    @Override
    protected String tag()
    {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);

        setContentView(R.layout.splash_act);
        loader = new Loader2(this);

        // Only a timestamp above 0 takes the update path; 0 or a negative value goes to language
        // selection.
        if (App.user.getDbTimestamp() > 0) {
            loader.displayDelayed(SPLASH_SCREEN_TIME);



            // startuoja updatservices ir updatina duombaze
            // The receiver listens from here until the status arrives, also while this screen is paused.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUpdateServiceReceiver, new IntentFilter("update_processed"));
            // The receiver is registered before the service starts, so a status broadcast sent
            // quickly is not missed.
            startService(DataUpdateService.newInstance(LocaleHelper.getLanguage(getApplicationContext()), App.user.getDbTimestamp()));

        } else {
            SplashScreenActivity activity = SplashScreenActivity.this;
            // iskviecia selectlanguageActivity
            new Handler().postDelayed(() -> activity.launchLanguageSelect(), SPLASH_SCREEN_TIME);

        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver may already have removed itself in onReceive; a second unregister has no
        // effect in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateServiceReceiver);

    }
    private BroadcastReceiver mUpdateServiceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "mUpdateServiceReceiver() " + Utils.extras(intent));
            // Unregisters at once, so only the first status broadcast is handled.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
            // A broadcast without the extra is treated as STATUS_FAILED.
            int status = intent.getIntExtra("update_status", DataUpdateService.STATUS_FAILED);

            // atsistatysius loaderis, prasides nauja activity vadinasi home activity
            loader.onDisplay(() -> {
                Log.d(TAG, "onDelayEnd()");
                switch (status) {
                    case DataUpdateService.STATUS_ALREADY_UPTODATE:
                        Log.d(TAG, "RECEIVED: STATUS_ALREADY_UPTODATE");
                        break;
                    case DataUpdateService.STATUS_UPDATED:
                        Log.d(TAG, "RECEIVED: STATUS_UPDATED");
                        Toast.makeText(Utils.getContext(), R.string.data_updated, Toast.LENGTH_LONG).show();
                        break;
                    case DataUpdateService.STATUS_FAILED:
                        Log.e(TAG, "RECEIVED: STATUS_FAILED");
                        break;
                }

                // The home intent comes from FlavorConfig, so the target screen depends on the
                // build flavor.
                startActivity(FlavorConfig.getHomeActivityIntent(getApplicationContext()));
            });

        }
    };
    private void launchLanguageSelect()
    {
        Log.d(TAG, "launchNextActivity()");
        Intent intent = new Intent(getApplicationContext(), LanguageSelectActivity.class);
        // Tells LanguageSelectActivity that it was opened from the splash screen.
        intent.putExtra("fromLaunchScreen", true);
        startActivity(intent);
    }

    @Override
    protected boolean usesGPS()
    {
        return false;
    }
}
