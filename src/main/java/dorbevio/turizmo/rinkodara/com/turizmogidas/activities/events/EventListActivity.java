/*
 * Shows up to a hundred events from Firestore in a vertical list, with a progress view visible
 * until the data arrives. onCreate sets up the toolbar with Up navigation and the recycler, then
 * asks FirestoreHandler for the events. The callback sorts them by date, attaches an adapter built
 * from the sorted list and hides the progress view.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeEventListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

/**
 * All events from Firestore, earliest first.
 */
public class EventListActivity extends BaseActivity {
    private static final String TAG = EventListActivity.class.getSimpleName();

    /**
     * How many events the list asks for.
     */
    private static final int EVENT_LIMIT = 100;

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
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.event_list_act);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.event_list_title);

        RecyclerView recyclerView = findViewById(R.id.event_list_recycler);
        // The recycler has no adapter until the Firestore callback sets one, so it stays empty
        // while the progress view is visible.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        View progress = findViewById(R.id.event_list_progress);

        // The callback uses the recyclerView and progress locals from this method. It sorts before
        // building the adapter, so the first bind already sees the list in date order.
        FirestoreHandler.getEventList(EVENT_LIMIT, (data) -> {
            Log.d(TAG, "getEventList.onReceived()");
            data.sortByDate();
            recyclerView.setAdapter(new HomeEventListAdapter(this, data.getList()));
            progress.setVisibility(View.GONE);
        });
    }
}
