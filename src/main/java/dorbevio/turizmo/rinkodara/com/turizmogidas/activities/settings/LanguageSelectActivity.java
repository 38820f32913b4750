/*
 * Lets the user choose the content language, then downloads that language's data. A build with a
 * single language skips the list and loads it at once; otherwise each row carries its language tag
 * and passes it to onClickLangButton. Loading deletes the local database, starts DataUpdateService
 * with the locale and the user's database timestamp, and waits for an "update_processed" local
 * broadcast. Success opens the flavor's home screen and failure shows a toast. Without network,
 * NoInternetDialog's retry reruns the same step.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.LanguageModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Loader2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class LanguageSelectActivity extends BaseActivity {

    private final static String TAG = "LanguageSelectActivity";
    private LanguageSelectActivity mActivity;

    private LanguageRecyclerAdapter mLanguageListAdapter;
    /**
     * Read from the launching intent; it decides whether the user's current language is
     * highlighted.
     */
    boolean fromLaunchScreen = false; //Ar startina is Launch Screen
    private Loader2 loader = new Loader2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	  /* Create the Activity */
        super.onCreate( savedInstanceState );
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);

        mActivity = this;

        forcePortraitModeOnSmallScreens();

        //autoload language, jeigu turim tik vieno lango buili
        if (BuildConfig.LANGS.length == 1) {
            autoLoadSingleLanguage();

        } else {
            setContentView(R.layout.language_select_act);

            List<LanguageModel> allLanguages = LanguageModel.getLanguageList(this);
            String userCurrentLanguageTag = "";

            fromLaunchScreen = getIntent().getBooleanExtra("fromLaunchScreen", false);

            //Vartotojo kalba pazymima tik tada, kai atidaryta ne is Launch ekrano
            if (!fromLaunchScreen) userCurrentLanguageTag = App.user.getUserLangTag();

            RecyclerView mRecyclerView = findViewById(R.id.languageRecycler);
            // The list's size does not depend on its contents, so RecyclerView can skip relayout
            // when items change.
            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mLanguageListAdapter = new LanguageRecyclerAdapter(allLanguages, userCurrentLanguageTag);
            mRecyclerView.setAdapter(mLanguageListAdapter);

        }
    }

    private void autoLoadSingleLanguage() {
        Log.d(TAG, "autoLoadSingleLanguage");

        // Each retry from the dialog checks the network again, and may show a new dialog if it is
        // still missing.
        if (InternetState.isNetworkAvailable(getApplicationContext())) {
            runDataLoadingApiCalls(BuildConfig.LANGS[0]);
        } else {
            NoInternetDialog dialog = new NoInternetDialog();
            dialog.setTryCallback(() -> autoLoadSingleLanguage());
            dialog.show(getFragmentManager(), "NoInternetDialog");
        }
    }

    /**
     * Receives the tapped row view, whose tag was set to the language tag in onBindViewHolder.
     * Analytics is logged before the network check, so every retry through the dialog logs the
     * selection again.
     */
    public void onClickLangButton(final View view) {
        Log.d(TAG, "onClickLangButton()");
        FAnalytics.logSelectLanguage(this, (String)view.getTag());

        if(InternetState.isNetworkAvailable(getApplicationContext())) {
            runDataLoadingApiCalls((String)view.getTag());
        } else {
            NoInternetDialog dialog = new NoInternetDialog();
            dialog.setTryCallback(() -> onClickLangButton(view));
            dialog.show(getFragmentManager(), "NoInternetDialog");
        }
    }

    /**
     * The loader is shown before the old database is deleted and stays up until the receiver gets
     * a status. The result comes back only through the "update_processed" broadcast, which the
     * receiver listens for from here until it arrives, also while this screen is in the background.
     */
    public void runDataLoadingApiCalls(String locale) {
        Log.d(TAG, "runDataLoadingApiCalls() for lang: " + locale);
        loader.display();
        DbHelper.deleteDatabase(this);

        // The receiver is registered before the service starts, so a result broadcast sent quickly
        // is not missed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUpdateServiceReceiver,
                new IntentFilter("update_processed"));
        Intent mUpdateServiceIntent = DataUpdateService.newInstance(locale, App.user.getDbTimestamp());
        startService(mUpdateServiceIntent);
    }

    //###################################################################################################################
    //##################### DATA UPDATE CALLBACKS #######################################################################

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    private BroadcastReceiver mUpdateServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mUpdateServiceReceiver() " + Utils.extras(intent));

            // If the status extra is missing, the intent is treated as a failure.
            int dataUpdateStatus = intent.getIntExtra("update_status", DataUpdateService.STATUS_FAILED);
            // Any other status value skips both cases, but the loader is still removed and the
            // receiver unregistered below.
            switch (dataUpdateStatus) {
                case DataUpdateService.STATUS_ALREADY_UPTODATE:
                case DataUpdateService.STATUS_UPDATED:
                    Log.d(TAG, "RECEIVED: STATUS_UPDATED || STATUS_ALREADY_UPTODATE");

                    //Po sekmingo atnaujinimo paleidziam pagrindini ekrana.
                    startActivity(FlavorConfig.getHomeActivityIntent(getApplicationContext()));
                    break;
                case DataUpdateService.STATUS_FAILED:
                    Log.e(TAG, "RECEIVED: STATUS_FAILED");
                    Toast.makeText(Utils.getContext(), R.string.data_update_failed, Toast.LENGTH_LONG).show();
                    break;
            }

            loader.remove();
            // Unregistering here makes the receiver one-shot; the next language load registers it
            // again.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Also covers the case where the activity is destroyed before a result arrives, so a late
        // broadcast is not delivered to it.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateServiceReceiver);
    }


    /**
     * Binds LanguageModel items to language_item rows and marks the row whose tag equals
     * mCurrLangTag.
     */
    private class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.ViewHolder> {

        //Dataset
        private final List<LanguageModel> mLanguages;
        private final String mCurrLangTag;  //Naudotojo kalba (jeigu jau buvo pridetas)

        public LanguageRecyclerAdapter(List<LanguageModel> dataset, String userCurrentLanguageTag) {
            mLanguages = dataset;
            mCurrLangTag = userCurrentLanguageTag;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.language_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            LanguageModel language = mLanguages.get(position);
            // onClickLangButton reads this tag to know which language to load.
            holder.mMainView.setTag(language.getLangTag());
            holder.mLabelView.setText(language.getLangName(getApplicationContext()));
            holder.mFlagImage.setImageDrawable(mLanguages.get(position).getFlagDrawable(getApplicationContext()));

            //Isparinam pasirinkima (jeigu Settings, ne is Launch iseine)
            if (language.getLangTag().equals(mCurrLangTag)) {
                holder.mMainView.setBackgroundResource(R.drawable.button_lang_selected);
                holder.mLabelView.setTextColor(getResources().getColor(R.color.button_lang_selected_text));
            } else {
                holder.mMainView.setBackgroundResource(R.drawable.language_item_background);
                holder.mLabelView.setTextColor(getResources().getColor(R.color.text_primary));
            }
        }

        @Override
        public int getItemCount() {
            return mLanguages.size();
        }

        //View Holder (LinearLayout)
        //Kiekvienas container turi laukus is jo duomenu modelio
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mMainView;
            private CircleImageView mFlagImage;
            private TextView mLabelView;

            public ViewHolder(LinearLayout v) {
                super(v);
                mMainView = v;
                mFlagImage = v.findViewById(R.id.flagImage);
                mLabelView = mMainView.findViewById(R.id.titleLabel);
            }
        }
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }
}
