/*
 * Shows one news entry whose id comes from the intent extra written by getInstance. onCreate
 * checks the id, asks NewsDetailViewModel to load it and then observes two LiveData values: the
 * news model fills the image and text views, and an error closes the screen with a toast. The
 * options menu registers its own observer on the same news model to pick a share URL and show the
 * share item, which onOptionsItemSelected then uses. Text views start hidden and appear only for
 * fields that are non-empty.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class NewsDetailActivity extends BaseActivity
{
    private static final String TAG = NewsDetailActivity.class.getSimpleName();
    /**
     * Key shared by getInstance and onCreate; both must use it for the id to arrive.
     */
    private static String BUNDLE_ID = "id";
    private String newsId;
    private NewsDetailViewModel viewModel;
    private ImageView image;
    private TextView  name;
    private TextView  description;
    private TextView  date_startEnd;
    private Menu mOptionsMenu;

    /**
     * Stays null until a news model supplies a sharable or web URL; while null, the share item
     * stays hidden and tapping share does nothing.
     */
    private String sharableUrl = null;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_news_detail);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.news_detail_toolbar_title);

        this.newsId = getIntent().getStringExtra(BUNDLE_ID);
        // A missing or empty id ends setup early: the screen closes before the view model and
        // views are set up.
        if(newsId == null || newsId.isEmpty())
        {
            Log.d(TAG, "newsId: " + newsId);
            newsNotFoundError();
            return;
        }

        viewModel = ViewModelProviders.of(this).get(NewsDetailViewModel.class);
        // Loading starts before the observers are attached; LiveData hands its latest value to a
        // new observer, so a result produced in between is still delivered.
        viewModel.loadEntry(newsId);

        initViews();
        initDataObservers();
    }

    private void initViews()
    {
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        date_startEnd = findViewById(R.id.date_start_end);

        // Hidden up front so fields that are empty in the model never appear; the image's
        // visibility is set by the observer on each update.
        name.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        date_startEnd.setVisibility(View.GONE);
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }


    private void initDataObservers()
    {
        viewModel.getNewsModel().observe(this, newsModel ->
            {
                Log.d(TAG, "getEvent(): " + newsModel);
                if (newsModel == null)
                    return;

                // Unlike the text views below, the image is hidden again when a later model has no
                // photo.
                if (!newsModel.getPhoto().isEmpty()) {
                    GlideApp.with(this).load(newsModel.getPhoto()).centerCrop().into(image);
                    image.setVisibility(View.VISIBLE);
                } else
                    image.setVisibility(View.GONE);

                if (!newsModel.getName().isEmpty()) {
                    name.setText(newsModel.getName());
                    name.setVisibility(View.VISIBLE);
                }

                if (!newsModel.getText().isEmpty()) {
                    // The text is HTML and is rendered through Utils.fromHtml.
                    description.setText(Utils.fromHtml(newsModel.getText()));
                    description.setVisibility(View.VISIBLE);
                }

                if (!newsModel.getPublishDate().isEmpty()) {
                    date_startEnd.setText(newsModel.getPublishDate());
                    date_startEnd.setVisibility(View.VISIBLE);
                }
            });

        // Every error value, whatever its id, is treated as not found.
        viewModel.getError().observe(this, errorId ->
            {
                Log.d(TAG, "getError(): " + errorId);
                newsNotFoundError();
            });
    }

    private void newsNotFoundError()
    {
        Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
        // Closing through onBackPressed finishes the activity just as the system back action
        // would.
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        mOptionsMenu = menu;

        viewModel.getNewsModel().observe(this, newsModel ->
        {
            if (newsModel == null)
                return;

            // The sharable URL takes priority over the web URL; e.g. an empty sharable URL and a
            // non-empty web URL shares the web URL.
            if(!newsModel.getUrlSharable().isEmpty())
                sharableUrl = newsModel.getUrlSharable();
            else
            if(!newsModel.getUrlWeb().isEmpty())
                sharableUrl = newsModel.getUrlWeb();

            // Runs on every model update, so the share item appears as soon as a model provides
            // either URL.
            mOptionsMenu.findItem(R.id.share).setVisible(sharableUrl != null);
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            case R.id.share:
                // Before a URL is known the tap does nothing but is still reported as handled.
                if(sharableUrl != null)
                    shareURL(sharableUrl);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");
    }


    /**
     * Builds the intent that opens this screen for a news id; a null or empty id makes the new
     * activity close itself with the not-found toast.
     */
    public static Intent getInstance(Context context, final String id)
    {
        final Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(BUNDLE_ID, id);
        return intent;
    }
}
