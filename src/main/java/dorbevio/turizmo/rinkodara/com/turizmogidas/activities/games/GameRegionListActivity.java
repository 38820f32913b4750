/*
 * Lists every city from CityDao as a row with a Glide-loaded photo in a KenBurnsView and a button
 * with the city's name; tapping the row or the button opens GameListActivity for that city.
 * newInstance picks the start screen: when asked to auto-select and exactly one city exists, it
 * skips this list and returns an intent straight to that city's game list. onCreate builds the
 * toolbar, shows or hides up navigation from the DISABLE_UP_NAV extra, fills the list and logs the
 * open to analytics.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

import java.util.List;

/**
 * Games lists by region
 */

public class GameRegionListActivity extends BaseActivity {
    private static final String TAG = GameRegionListActivity.class.getSimpleName();
    private LinearLayout regionLayout;
    private static final String DISABLE_UP_NAV = "dis";

    /**
     * With autoSelect false the database is not read at all. Otherwise all cities are loaded:
     * exactly one city, say with id 7, gives GameListActivity.newInstance(context, 7) with the
     * DISABLE_UP_NAV extra set to true, while zero or several cities give this list.
     */
    public static Intent newInstance(Context context, boolean autoSelect){
        if(!autoSelect){
            return new Intent(context, GameRegionListActivity.class);
        }

        CityDao cityDao = new CityDao();
        List<CityModel> cities = cityDao.getAll();
        Log.d(TAG, "city count: " + cities.size());

        // Only a single city short-cuts the list; an empty table still opens this activity, which
        // then shows no rows.
        if(cities.size() == 1){
            Intent intent = GameListActivity.newInstance(context, cities.get(0).getId());
            intent.putExtra(DISABLE_UP_NAV, true);
            return intent;
        }

        return new Intent(context, GameRegionListActivity.class);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate()");

        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        setContentView(R.layout.game_region_list_act);
        setTitle(R.string.game_choose_city);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        regionLayout =findViewById(R.id.regionLayout);


        if (getSupportActionBar() != null) {
            // The extra defaults to false, so a normal launch keeps the up arrow and home button.
            if(getIntent().getBooleanExtra(DISABLE_UP_NAV, false)){
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }


        showLoadedList();
        FAnalytics.logOpenList(this, "Game Cities");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4 is handled. A toast appears when the first permission was denied; an
        // empty grantResults array shows nothing.
        if(requestCode == 4){
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.error_no_permission_read_storage,   Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to whatever activity is below instead of building a parent
        // activity.
        finish();
        return true;
    }

    /**
     * Display data to layout
     */
    private void showLoadedList() {
        // The cities are read again here, and one view is appended per city in the order the DAO
        // returns them.
        CityDao cityDao = new CityDao();
        List<CityModel> cities = cityDao.getAll();
        Log.d(TAG, "showLoadedList() count: " + cities.size());

        for (final CityModel city : cities) {
            // Inflating with a null root drops the layout params of the item's XML root, so params
            // are set explicitly on the next lines.
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.game_region_list_item, null);
            // A height of 0 with weight 1.0 makes every row take an equal share along
            // regionLayout's length: with three cities in a vertical layout, each row gets a third
            // of the height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            itemView.setLayoutParams(layoutParams);
            Button btn = itemView.findViewById(R.id.btn);
            KenBurnsView burnsView = itemView.findViewById(R.id.burnsView);
            RelativeLayout block = itemView.findViewById(R.id.regionBlock);

            MediaModel photo = city.getPhotoMedia();
            // A city without photo media keeps whatever the item layout shows in the KenBurnsView.
            if(photo != null) {
                Glide.with(this)
                        .load(photo.getAnyUrl())
                        .into(burnsView);
            }

            btn.setText(city.getName());

            // The lambda captures this iteration's final city, so each row opens its own city's
            // game list. One listener serves both the block and the button, so a tap on either
            // does the same thing.
            View.OnClickListener listener = v -> startActivity(GameListActivity.newInstance(getApplicationContext(), city.getId())
            );

            block.setOnClickListener(listener);
            btn.setOnClickListener(listener);

            regionLayout.addView(itemView);

        }
    }

}
