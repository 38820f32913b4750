/*
 * Builds the app's home screen: a toolbar with a navigation drawer, a drawer header that reflects
 * the current user, and a set of home blocks, of which onCreate shows the VR block, the POI type
 * list and the routes block. onCreate finds the views, sets which blocks and drawer items are
 * visible, then fills the routes carousel from RouteDao and the POI type list from
 * BuildConfig.POI_TYPES. onResume re-reads App.user each time the screen returns, so the login and
 * logout items and the profile header follow sign-in changes made elsewhere. Drawer selections and
 * layout click handlers open other activities. The AR entry runs sensor and camera-permission
 * checks and can re-enter itself through onRequestPermissionsResult.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.ARLocationMarkersActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.HomeTypeListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeEventListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeNewsListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeRouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Registered as the drawer's item listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used as the log tag throughout and returned by tag(), which overrides the BaseActivity hook.
     */
    private String TAG = HomeActivity.class.getSimpleName();
    @Override protected String tag() { return TAG; }

    /**
     * The drawer views below are assigned in onCreate and read in onResume, so they are non-null
     * only after onCreate has run.
     */
    private NavigationView navigationView;
    private Menu drawerMenu;
    /**
     * Kept so onResume can toggle them; after each onResume exactly one of login and logout is
     * visible, chosen by App.user.isLoggedIn().
     */
    private MenuItem login;
    private MenuItem logout;
    private TextView profileName;
    private ImageView profileImg;
    private CardView profileImgHolder;
    private ImageView logoImg;

    /**
     * Unlike the other views, this one is looked up inside loadRoutes, not in onCreate.
     */
    private ProgressBar audioGuideProgress;
    private RecyclerView audioGuidesRecyclerView;
    private ProgressBar eventsProgress;
    private ProgressBar newsProgress;
    private RecyclerView eventsRecyclerView;
    private RecyclerView newsRecyclerView;

    private static final int LOCATION_PERMISSIONS = 4096;
    /**
     * Request code passed to requestPermissions in onArMenuClicked and matched again in
     * onRequestPermissionsResult, so both places must use this same constant.
     */
    private static final int CAMERA_PERMISSION = 8192;

    /**
     * Returns false to BaseActivity for this screen; the base class decides what that changes.
     */
    @Override
    protected boolean usesGPS() { return false; }

    @Override
    public int getStatusbarColor() {
        return getResources().getColor(R.color.status_bar_bg_home);
    }

    @Override
    public int getNavigationColor(){
        return getResources().getColor(R.color.list_activity_bg_gradient_bottom);
    }


    // ====================================================================
    //  LIFECYCLE
    // ====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Both window adjustments run before setContentView, so they are in place when the layout
        // is attached; SHORT_EDGES lets content extend into a display cutout on the short edges.
        forcePortraitModeOnSmallScreens();
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        setContentView(R.layout.start_act);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The support action bar can be null, so it is checked first; only the title is hidden,
        // which keeps the toolbar for the drawer toggle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The cast needs the first header view's root to be a LinearLayout; a different root type
        // would throw ClassCastException here.
        LinearLayout navigationLayout = (LinearLayout) navigationView.getHeaderView(0);
        logoImg = navigationLayout.findViewById(R.id.logo_image);
        profileImg = navigationLayout.findViewById(R.id.profile_image);
        profileImgHolder = navigationLayout.findViewById(R.id.profile_image_holder);
        profileName = navigationLayout.findViewById(R.id.profile_name);

        eventsProgress = findViewById(R.id.events_progress);
        newsProgress = findViewById(R.id.news_progress);
        audioGuidesRecyclerView = findViewById(R.id.audio_guides_recycler_view);
        eventsRecyclerView = findViewById(R.id.events_recycler_view);
        newsRecyclerView = findViewById(R.id.news_recycler_view);



        // Fixed per-block switches passed through Utils.yesOrGone, with true only for the VR block
        // and the POI type list; turning a block on here shows its container, but its content
        // comes from the matching loader method.
        findViewById(R.id.block_vr).setVisibility(Utils.yesOrGone(true));
        findViewById(R.id.rv_types).setVisibility(Utils.yesOrGone(true));
        findViewById(R.id.block_moletai_ar).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_audioplayer).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_poi_map).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_mytrips).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_events).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_news).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_games).setVisibility(Utils.yesOrGone(false));

        // drawerMenu must be assigned before loadPoiCats runs at the end of onCreate, because that
        // method looks up the poi_ items in it.
        drawerMenu = navigationView.getMenu();
        login = drawerMenu.findItem(R.id.login);
        logout = drawerMenu.findItem(R.id.logout);



        // Fixed drawer visibility; the login entry is set visible here, but onResume decides again
        // from App.user each time the screen is shown.
        drawerMenu.findItem(R.id.audio_guides).setVisible(true);
        drawerMenu.findItem(R.id.events).setVisible(false);
        drawerMenu.findItem(R.id.augumented_reality).setVisible(true);
        drawerMenu.findItem(R.id.qr_scanner).setVisible(true);
        drawerMenu.findItem(R.id.my_trips).setVisible(true);
        drawerMenu.findItem(R.id.login).setVisible(true);
        drawerMenu.findItem(R.id.game).setVisible(false);


        // dont show language selection if just one language is enabled
        drawerMenu.findItem(R.id.options).setVisible(BuildConfig.LANGS.length > 1);




        // This entry stays hidden, so the matching case in onNavigationItemSelected is reached
        // only if this line is changed.
        drawerMenu.findItem(R.id.page_moletai_ar).setVisible(false);

        // The toggle ties the toolbar's drawer button to the DrawerLayout; syncState makes the
        // button's icon match the drawer's current open or closed state.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
              this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Both loaders run once per onCreate; loadPoiCats depends on drawerMenu being set above.
        loadRoutes();
        loadPoiCats();
    }

    // ----- USER DATA
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // These three visibility settings are reapplied on every resume, so the header always
        // shows the profile area and never the logo.
        profileName.setVisibility(View.VISIBLE);
        profileImgHolder.setVisibility(View.VISIBLE);
        logoImg.setVisibility(View.GONE);

        // App.user is shared state, so a sign-in or sign-out done in another screen shows up here
        // on return.
        if(App.user.isLoggedIn()){
            Log.d(TAG, "LOGGED IN");
            login.setVisible(false);
            logout.setVisible(true);
            profileName.setText(App.user.getName());

            //if user has uploaded profile picture
            if(App.user.isImg()) {
                //show user defined profile picture
                Log.d(TAG,"profileImage2 is null? " + profileImg);
                // Glide is given the application context, so the load follows the application's
                // lifecycle rather than this activity's.
                Glide.with(this.getApplicationContext()).load(App.user.getImgUrl()).into(profileImg);
            }else{
                //no user defined picture, use generic picture
                profileImg.setImageDrawable(getResources().getDrawable(R.drawable.imgoffline));
            }
        }
        else{
            Log.d(TAG, "LOGGED OUT");
            login.setVisible(true);
            logout.setVisible(false);

            profileName.setText(R.string.not_logged_in);
            profileImg.setImageDrawable(getResources().getDrawable(R.drawable.imgoffline));
        }

        Log.d(TAG,"onResume() end");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second back press with the drawer closed
        // reaches the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // ====================================================================
    //  EVENTS
    // ====================================================================

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d(TAG, "onNavigationItemSelected()");

        // Each case either starts an activity or shows a dialog; an id with no case does nothing
        // here, and the drawer is still closed after the switch.
        switch(item.getItemId()){

            case R.id.my_trips:
                onMytripsMenuClicked(null);
                break;

            case R.id.audio_guides:
                onAllroutesLinkClick(null);
                break;

            case R.id.events:
                startActivity(new Intent(getApplicationContext(), EventListActivity.class));
                break;

            case R.id.augumented_reality:
                onArMenuClicked(null);
                break;

            case R.id.game:
                onGameMenuClicked(null);
                break;

            case R.id.qr_scanner:
                // The QR scanner opens only when Utils.checkCameraSensor returns true; otherwise
                // nothing starts.
                if (Utils.checkCameraSensor(this, true))
                startActivity(new Intent(getApplicationContext(), QRscannerActivity.class));
                break;

            case R.id.page_moletai_ar:
                try {
                    // looked up by name, the class may be missing from this build
                    startActivity(new Intent(getApplicationContext(), Class.forName("com.infomoletai.PageMoletaiAr")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.options:
                startActivity(new Intent(getApplicationContext(), LanguageSelectActivity.class));
                break;
            case R.id.login:
                // Guarded by isLoggedIn, so a signed-in user gets no dialog even if this item is
                // reached.
                if(!App.user.isLoggedIn()){
                    try {
                        new SocialRegisterDialogFragment().show(getFragmentManager(), "SocialRegisterDialogFragment");
                    }catch(Exception e){
                    }
                }
                break;

            case R.id.logout:
                // Sign-out is handed to LoginActivity through the boolean extra "logout", which
                // that activity reads.
                Intent logoutIntent = new Intent(getApplicationContext(), LoginActivity.class);
                logoutIntent.putExtra("logout", true);
                startActivity(logoutIntent);
                break;


            // Each poi_ id maps to a main-category string that matches the name loadPoiCats uses
            // to build the id, e.g. "feeding" gives "poi_feeding", which is R.id.poi_feeding.
            case R.id.poi_poi:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "poi"));
                break;
            case R.id.poi_education:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "education"));
                break;
            case R.id.poi_accommodation:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "accommodation"));
                break;
            case R.id.poi_feeding:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "feeding"));
                break;
            case R.id.poi_leisure:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "leisure"));
                break;
            case R.id.poi_excursions:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "excursions"));
                break;
        }

        // Reached after every case, so the drawer closes after any selection; returning true marks
        // the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called from the drawer with a null view and usable as a layout click handler; a logged-out
     * user gets the register dialog instead of the trips list.
     */
    public void onMytripsMenuClicked(View view){
        if(App.user.isLoggedIn()){
            startActivity(new Intent(getApplicationContext(), MytripListActivity.class));
        }else{
            try {
                new SocialRegisterDialogFragment().show(getFragmentManager(), "SocialRegisterDialogFragment");
            }catch(Exception e){
            }
        }
    }

    // ===== PERMISSIONS ====

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled here. A granted camera re-enters onArMenuClicked,
        // which then goes on to the safety dialog. A refusal ends here, so the request is not
        // asked again in a loop.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                // The result array can be empty when the request is cut short, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onArMenuClicked(null);
                }
                break;
        }
    }

    // ===== MENU =====

    public void onAllroutesLinkClick(View view) {
        // RoutesnewActivity.newInstance builds the intent, so any extras it needs are set there,
        // not here.
        startActivity(RoutesnewActivity.newInstance(getApplicationContext()));
    }

    /**
     * Runs both from the drawer and again from onRequestPermissionsResult once the camera is
     * granted. Each pass re-checks the magnetic field sensor, the camera sensor and the camera
     * permission before anything opens, so the second pass goes straight to the safety dialog.
     */
    public void onArMenuClicked(View view) {
        Log.d(TAG, "onArMenuClicked()");
        // check if sensors available
        if (!Utils.checkMagneticfieldSensor(this, true)) return;
        if (!Utils.checkCameraSensor(this, true)) return;

        // check if camera permission granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply only from API 23; on older devices the camera
            // permission is granted at install, so the code goes straight to the dialog.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // ask for camera permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                return;
            }
        }

        // The AR screen starts only from the callback set on the dialog, so closing the dialog
        // another way never opens ARLocationMarkersActivity.
        InformationDialog dialog = InformationDialog.newInstance(
                getString(R.string.ar_safety_title),
                getString(R.string.ar_safety_text));
        dialog.show(getFragmentManager(), "ARSafety");
        dialog.setOkCallback(() -> startActivity(new Intent(getApplicationContext(), ARLocationMarkersActivity.class)));
    }

    public void onPoiMapClicked(View view) {
        Log.d(TAG, "onPoiMapClicked()");
        // The map always opens on the "poi" main category, whatever types are enabled.
        startActivity(PoisnewMapActivity.newInstanceByMainCat(this, "poi"));
    }

    public void onAudioplayerClick(View view) {
        Log.d(TAG, "onAudioplayerClick()");

        // The target activity class comes from FlavorConfig.getAudioHardwareActivity(), so which
        // screen opens is decided there.
        startActivity(new Intent(getApplicationContext(), FlavorConfig.getAudioHardwareActivity()));
    }

    // ====================================================================
    //  LOADERS
    // ====================================================================

    private void loadMoletaiAR() {
        // Inflating with attachToRoot true appends to block_moletai_ar, so each call adds another
        // copy of the layout to that container.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_homepage_moletaiar, (ViewGroup) findViewById(R.id.block_moletai_ar), true);
    }



    private void loadAudioAPI() {
        Log.d(TAG, "loadAudioAPI()");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id comes from FlavorConfig; like loadMoletaiAR, each call appends a fresh
        // copy to block_audioplayer.
        int id = FlavorConfig.getAudioApiView();
        inflater.inflate(id, (ViewGroup) findViewById(R.id.block_audioplayer), true);
    }

    private void loadRoutes() {
        Log.d(TAG, "loadRoutes()");

        // The progress bar is found here and hidden at the end of this method, because the route
        // list is read from the DAO in the same call.
        audioGuideProgress = findViewById(R.id.audio_guide_progress);
        findViewById(R.id.block_routes).setVisibility(Utils.yesOrGone(true));
        RouteDao repo = new RouteDao();
        HomeRouteListAdapter adapter = new HomeRouteListAdapter(this);
        // The list is handed to the adapter in the same call, before the adapter is attached to
        // the RecyclerView.
        adapter.setDataList(repo.getOrderedByServer(5));
        // Horizontal layout makes the routes a sideways-scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        audioGuidesRecyclerView.setLayoutManager(layoutManager);
        audioGuidesRecyclerView.setAdapter(adapter);
        audioGuideProgress.setVisibility(View.GONE);

    }

    private void loadPoiCats() {

        // ALL_POI_TYPES drives the drawer items and POI_TYPES is the enabled subset; e.g.
        // "leisure" builds "poi_leisure", resolves to R.id.poi_leisure, and that item is shown
        // only if "leisure" is in POI_TYPES.
        List<String> rodytList = Arrays.asList(BuildConfig.POI_TYPES);
        for (String category : BuildConfig.ALL_POI_TYPES) {
            Log.d(TAG, "RODYT " + category + ": " + rodytList.contains(category));
            String resname = "poi_" + category;
            // getIdentifier returns 0 when no id has that name; findItem then returns null and
            // setVisible throws, so every entry of ALL_POI_TYPES needs a matching poi_ menu item.
            int menuItemId = getResources().getIdentifier(resname, "id", getPackageName());
            drawerMenu.findItem(menuItemId).setVisible(rodytList.contains(category));
        }

        // The on-screen type list is built from the enabled POI_TYPES only, so it always matches
        // the visible drawer entries.
        List<TypeModel> dataList = TypeModel.fromStringArray(BuildConfig.POI_TYPES, true);
        HomeTypeListAdapter adapter = new HomeTypeListAdapter(dataList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = findViewById(R.id.rv_types);
        // setHasFixedSize tells the RecyclerView that adapter changes do not resize it, so it can
        // skip a re-measure on each update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadGames() {
        // Only sets block_games hidden; it loads no content.
        findViewById(R.id.block_games).setVisibility(Utils.yesOrGone(false));
    }

    public void onGameMenuClicked(View view) {
        Log.d(TAG, "onGameMenuClicked()");
        startActivity(GameRegionListActivity.newInstance(this, true));
    }

    /**
     * Same launch as the page_moletai_ar drawer case; a missing class only prints the stack trace
     * and nothing opens.
     */
    public void onMoletaiArClicked(View view) {
        Log.d(TAG, "onMoletaiArClicked()");
        try {
            // looked up by name, the class may be missing from this build
            startActivity(new Intent(getApplicationContext(), Class.forName("com.infomoletai.PageMoletaiAr")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadEvents() {
        Log.d(TAG, "loadEvents()");

        // Views are set up inside the callback, so the progress bar stays visible until data
        // arrives; events are sorted by date before the adapter is built.
        FirestoreHandler.getEventList(8, (data) -> {
            Log.d(TAG, "loadEvents.onReceived()");
            data.sortByDate();
            HomeEventListAdapter adapter = new HomeEventListAdapter(this, data.getList());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            eventsRecyclerView.setLayoutManager(layoutManager);
            eventsRecyclerView.setAdapter(adapter);
            eventsProgress.setVisibility(View.GONE);
        });
    }

    private void loadNews() {
        // Same pattern as loadEvents, but the list is vertical and the received data goes to the
        // adapter without sorting.
        FirestoreHandler.getNewsList(10, (data) -> {
            Log.d(TAG, "getNewsList.onReceived() size: " + data.size());
            HomeNewsListAdapter adapter = new HomeNewsListAdapter(this, data);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            newsRecyclerView.setLayoutManager(layoutManager);
            newsRecyclerView.setAdapter(adapter);
            newsProgress.setVisibility(View.GONE);
        });
    }

    // ================================================================
    //  ALL LINK HANDLERS
    // ================================================================

    public void onAllEventsLinkClick(View view) {
        // Opens the same EventListActivity as the drawer's events entry.
        Log.d(TAG, "onAllEventsLinkClick()");
        startActivity(new Intent(getApplicationContext(), EventListActivity.class));
    }

    public void onAllNewsLinkClick(View view) {
        Log.d(TAG, "onAllNewsLinkClick()");
    }

}
