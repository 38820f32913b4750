/*
 * Shows the details of one POI. onCreateView reads the id from the arguments and loads the POI
 * through PoiDao. If it is not found, it shows a toast, records the failure, starts HomeActivity
 * and returns no view. Otherwise it wires up the toolbar, the thumb votes that write back to the
 * DAO, and the contact rows, and onViewCreated fills in the text, image, audio player and AR,
 * photo and video galleries. onCreateOptionsMenu keeps the menu and registers a "poiDetail" trip
 * listener that keeps the heart icon matched to trip membership; onStop removes it and onStart
 * adds it back. Calls go through a CALL_PHONE permission request whose result is handled in
 * onRequestPermissionsResult.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.ARGalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.GalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class PoisnewDetailFragment extends TourismFragment {

    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to the CALL_PHONE
     * request.
     */
    private final static int PHONE_PERMISSION = 4;
    private PoiModel2 poi;
    private static final String TAG = PoisnewDetailFragment.class.getSimpleName();
    /**
     * Replaced in onCreateView; when true, onCreateOptionsMenu hides the single-POI map item.
     */
    private boolean mDualPane = true;
    private boolean isFromMap = false;
    /**
     * -1 means the detail was not opened from a route; the menu handler treats only values above 0
     * as a route id.
     */
    private int fromRouteId = -1;
    private int poiId;
    private AudioController audioController;
    /**
     * Null until onCreateOptionsMenu runs; setAddToMytipsIconState does nothing while it is null.
     */
    private Menu mMenu;
    /**
     * Set to false only when no POI is found for the id.
     */
    private boolean isLoadedSuccesfully = true;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        View v = inflater.inflate(R.layout.poi_detail_act, container, false);
        mDualPane = BaseActivity.isDualPane((BaseActivity) getActivity());

        // Gets the POI ID from the arguments.
        Bundle extras = getArguments();
        poiId = -1;
        // A missing key reads as 0, and any id of 0 or below leaves poiId at -1 and ignores the
        // route and map extras. For example, poiId 0 gives poiId -1 and fromRouteId -1.
        if (extras != null && extras.getInt("poiId") > 0) {
            poiId =  extras.getInt("poiId");
            // Defaults to -1 because bundles passed through newInstance(Intent) may not carry this
            // key.
            fromRouteId = extras.getInt("routeId", -1);
            isFromMap = extras.getBoolean("mapCall");
        }

        //Getting POI data
        PoiDao poiDao = new PoiDao();
        poi = poiDao.get(poiId);
        // Returning a null view means the fragment framework skips onViewCreated, so the code
        // there never runs with a null poi.
        if(poi == null) {
            Toast.makeText(getActivity(), getString(R.string.error_poi_not_found) + ". ID: "+poiId, Toast.LENGTH_LONG).show();
            isLoadedSuccesfully = false;
            startActivity(new Intent(getContext(), HomeActivity.class));
            return null;
        }

        // The menu is requested only after the POI loaded, so the menu code can use poi directly.
        setHasOptionsMenu(true);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poi_detail_toolbar_title));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ThumbHelper thumbHelper = new ThumbHelper(v);
        // A vote is stored and confirmed with a toast only when it is non-null, while the like
        // count is always copied and the POI saved through the same DAO instance.
        thumbHelper.setCallbackListener((likes, vote) -> {
        if(vote != null) {
                poi.setUserThumbVote(vote);
                Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved, Toast.LENGTH_SHORT).show();
            }
            poi.thumbRate = likes;
            poiDao.update(poi);
        });
        // The object is set before the elements are shown, so they reflect this POI's current
        // votes.
        thumbHelper.setVotableObject(poi);
        thumbHelper.showThumbElements();

        loadContactsElements(v);
        FAnalytics.logOpenListItem(getActivity(), poi.getName(), "Pois");

        return v;
    }

    public boolean isLoadedSuccesfully(){
        Log.d(TAG, "isLoadedSuccesfully()");

        return isLoadedSuccesfully;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        ((TextView) view.findViewById(R.id.poi_category)).setText(poi.getCatName());
        ((TextView) view.findViewById(R.id.poi_name)).setText(Utils.stripHtml(poi.getName()));
        ((TextView) view.findViewById(R.id.description)).setText(Utils.fromHtml(poi.getDescription()));

        // Built here because it needs the inflated audio frame; onResume then loads the audio into
        // it.
        audioController = new AudioController(
                getActivity(),
                view.findViewById(R.id.audio_player_frame), "PoiDetail");

        ImageView detailImage = view.findViewById(R.id.detailObjImg);
        // Falls back to the bundled no_photo image when the POI has no featured media.
        if (poi.getFeaturedFotoMedia() != null) {
            GlideApp.with(getActivity())
                    .load(poi.getFeaturedFotoMedia().getAnyUrl())
                    .centerCrop()
                    .into(detailImage);
        }else {
            GlideApp.with(getActivity())
                    .load(R.drawable.no_photo)
                    .centerCrop()
                    .into(detailImage);
        }

        RecyclerView arRecyclerView =  view.findViewById(R.id.arGalleryScrollView);
        if(poi.getARContentList() != null && poi.getARContentList().size() > 0) {
            Log.d(TAG, "SOME AR CONTENT");
           ARGalleryRecyclerViewAdapter arAdapter = new ARGalleryRecyclerViewAdapter(poi.getARContentList(), getActivity());
            LinearLayoutManager llm = new LinearLayoutManager(
                    getActivity(), LinearLayoutManager.HORIZONTAL, false);
            arRecyclerView.setLayoutManager(llm);

            arRecyclerView.setAdapter(arAdapter);
        }else {
            view.findViewById(R.id.ar_gallery_block).setVisibility(View.GONE);
            arRecyclerView.setVisibility(View.GONE);
        }


        RecyclerView galleryRecyclerView =  view.findViewById(R.id.galleryScrollView);
        // The photo gallery needs more than one photo: one photo hides the block, while two show
        // it.
        if(poi.getPhotoMediaList() != null && poi.getPhotoMediaList().size() > 1) {

            GalleryRecyclerViewAdapter adapterFotos = new GalleryRecyclerViewAdapter(poi.getPhotoMediaList(), getActivity(), true);
            LinearLayoutManager llm = new LinearLayoutManager(
                    getActivity(), LinearLayoutManager.HORIZONTAL, false);
            galleryRecyclerView.setLayoutManager(llm);

            galleryRecyclerView.setAdapter(adapterFotos);
        }else {
            view.findViewById(R.id.gallery_block).setVisibility(View.GONE);
            galleryRecyclerView.setVisibility(View.GONE);
        }

        RecyclerView videoGalleryRecyclerView =  view.findViewById(R.id.videoGalleryScrollView);
        // Unlike photos, a single video is enough to show the video block.
        if(poi.getVideoMediaList() != null && poi.getVideoMediaList().size() > 0) {

            GalleryRecyclerViewAdapter adapterVideo = new GalleryRecyclerViewAdapter(poi.getVideoMediaList(), getActivity(), false);
            LinearLayoutManager llm = new LinearLayoutManager(
                    getActivity(), LinearLayoutManager.HORIZONTAL, false);
            videoGalleryRecyclerView.setLayoutManager(llm);

            videoGalleryRecyclerView.setAdapter(adapterVideo);
        }else {
            view.findViewById(R.id.video_gallery_block).setVisibility(View.GONE);
            videoGalleryRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Registered under the fixed key "poiDetail" and removed in onStop; runs each time the menu is
     * created and on each restart, so the key keeps one listener live.
     */
    private void setPoiInFavoritesListener(){
        // Re-checks membership on every trip change; the direct call after it sets the icon for
        // the current state straight away.
        App.user.addTripUpdatesListener("poiDetail", newList ->
        {
            Log.d(TAG, "Trips updated");
            updateUserIsInFavoritesState();
        });
        updateUserIsInFavoritesState();
    }

    private void updateUserIsInFavoritesState(){
        // Membership is checked by POI id across all of the user's trips; the result is stored on
        // the POI and drives the icon.
        boolean isInTrips = App.user.getAllPoisInTrips().contains(poi.getId());
        poi.setIsUserInTrips(isInTrips);
        setAddToMytipsIconState(isInTrips);
    }

    private void setAddToMytipsIconState(boolean isInTrips) {
        if (mMenu == null) {
            Log.d(TAG, "ERORR: NO MENU ");
            return;
        }
        // SRC_IN tints the whole icon with the given color: a minus-heart in the "added" color
        // when the POI is in a trip, otherwise an add-heart in the toolbar color.
        if (isInTrips) {
            mMenu.findItem(R.id.menu_favorites_heart).setIcon(R.drawable.heartminus_obj);
            mMenu.findItem(R.id.menu_favorites_heart).getIcon().setColorFilter(getResources().getColor(R.color.mytrips_icon_added), PorterDuff.Mode.SRC_IN);
        } else  {
            mMenu.findItem(R.id.menu_favorites_heart).setIcon(R.drawable.heart_add_obj);
            mMenu.findItem(R.id.menu_favorites_heart).getIcon().setColorFilter(getResources().getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }

    private void loadContactsElements(View v){
        //Online url strokes
        LinearLayout urlHolder = v.findViewById(R.id.contact_block_url);
        // Each contact row is shown and made clickable only when its value is present, and is
        // hidden otherwise.
        if (!Utils.isEmpty(poi.getUrl())) {
            ((TextView) urlHolder.findViewById(R.id.text_url)).setText(poi.getUrl());
            urlHolder.setOnClickListener(v1 -> onClickURL());
        } else {
            urlHolder.setVisibility(View.GONE);
        }

        //Address strokes
        LinearLayout addressHolder = v.findViewById(R.id.contact_block_address);
        if (poi.isLocation()) {
            addressHolder.setOnClickListener(v1 -> onClickNavigation());
            TextView addressText = addressHolder.findViewById(R.id.text_address);
            // Without an address the row shows only the coordinates, e.g. "54.6, 25.2". With one,
            // the address comes first and the coordinates follow on a new line.
            if (Utils.isEmpty(poi.getAddress())) {
                addressText.setText(poi.getLat() + ", " + poi.getLon());
            } else {
                addressText.setText(poi.getAddress()
                        + "\n" + poi.getLat() + ", " + poi.getLon());
            }
        } else {
            addressHolder.setVisibility(View.GONE);
        }

        //Phone strokes
        LinearLayout phoneHolder = v.findViewById(R.id.contact_block_phone);
        if (!Utils.isEmpty(poi.getPhone())) {
            ((TextView) phoneHolder.findViewById(R.id.text_telephoneNumber)).setText(poi.getPhone());
            phoneHolder.setOnClickListener(v1 -> onClickTelephone());
        } else {
            phoneHolder.setVisibility(View.GONE);
        }

        //Email strokes
        LinearLayout emailHolder = v.findViewById(R.id.contact_block_email);
        if (!Utils.isEmpty(poi.getEmail())) {
            ((TextView) emailHolder.findViewById(R.id.text_email)).setText(poi.getEmail());
            emailHolder.setOnClickListener(v1 -> onClickEmail());
        } else {
            emailHolder.setVisibility(View.GONE);
        }
    }

    public void onClickNavigation() {
        // Builds "geo:lat,lon", adding "?q=" plus the URL-encoded address when there is one, e.g.
        // "geo:54.6,25.2" with no address.
        Intent intnetMap = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + poi.getLat() + "," + poi.getLon()
                        + (Utils.isEmpty(poi.getAddress()) ? "" : "?q=" + Uri.encode(poi.getAddress()))));
        startActivity(intnetMap);
    }

    public void onClickEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare "mailto:" limits the choice to email apps, while the recipient
        // goes in EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { poi.getEmail() });
        startActivity(Intent.createChooser(emailIntent, getString(R.string.share_send_email_using)));
    }

    public void onClickURL() {
        Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtil.guessUrl(poi.getUrl())));
        startActivity(intentUrl);
    }

    public void onClickTelephone() {
        makeCall(poi.getPhone());
    }

    /**
     * Returns true in both branches. Without permission no call is made now;
     * onRequestPermissionsResult repeats the call once permission is granted.
     */
    public boolean makeCall(String number) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted; asked through this fragment, so the answer comes back to
            // its onRequestPermissionsResult
            requestPermissions(
                   new String[]{Manifest.permission.CALL_PHONE},
                    PHONE_PERMISSION);
        } else {
            // Permission is granted
            //Make call intent
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int code, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");

        // Other request codes are ignored.
        if(code == PHONE_PERMISSION) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries with the POI's own number, since the number passed to the first makeCall
                // is not kept.
                makeCall(poi.getPhone());

            } else {

                Toast.makeText(getActivity(), R.string.error_no_permission_for_call, Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Picks the audio file for the current app language, loads it, resumes the player and logs
        // the event. If any step throws, the remaining steps are skipped and nothing is reported.
        try {
            MediaFileModel file = poi.getAudioMedia().getFile(
                    LocaleHelper.getLanguage(getContext()));
            audioController.loadAudio(file, true);
            audioController.onResume();
            FlavorConfig.eventPlayAudio(poi.getAudioMedia());

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop removes the trip listener and the menu is not created again on a restart, so the
        // listener is set again here once the menu exists.
        if (mMenu != null) setPoiInFavoritesListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Removes the listener by the same fixed key it was registered under, so no icon updates
        // arrive while the fragment is stopped.
        App.user.removeTripUpdateListener("poiDetail");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // The controller exists only if onViewCreated ran, which happens only when the POI loaded.
        if(audioController !=null){
            audioController.onDestroy();
        }


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        mMenu = menu;
        // Clearing removes whatever was placed in the menu before this fragment's turn, so only
        // the items from poi_detail_menu remain.
        menu.clear();
        inflater.inflate(R.menu.poi_detail_menu, menu);
        // The single-POI map item is hidden when the detail was opened from a map or when the
        // layout is dual-pane.
        if (isFromMap || mDualPane) {
            menu.findItem(R.id.menu_single_poi_map).setVisible(false);
        }
        menu.findItem(R.id.menu_favorites_heart).setVisible(true);
        // Called after mMenu is assigned, so the first icon update can reach the heart item.
        setPoiInFavoritesListener();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.menu_directions: {
                Intent intent = Utils.getNavigationIntent(poi.getLocation());
                startActivity(intent);
                break;
            }
            case R.id.menu_single_poi_map: {
                //If coming from routes, load that map
                if (fromRouteId > 0) {
                    Log.d(TAG, "FROM ROUTE");
                    startActivity(RoutesnewMapActivity.newInstance(getContext(),"routeClick", fromRouteId, poiId));
                } else {
                    Log.d(TAG, "Not from ROUTE");
                    Intent intent = new Intent(getActivity(), PoisnewMapActivity.class);
                    intent.putExtra("poiId", poiId);
                    intent.putExtra("allow_bottom_sheet", false);
                    startActivity(intent);
                }
                break;
            }
            case R.id.menu_favorites_heart: {
                if(getActivity()!=null) {
                    // Guests get the registration dialog instead; only logged-in users can choose
                    // a trip to add this POI to.
                    if(!App.user.isLoggedIn()) {
                        SocialRegisterDialogFragment registerDialog = new SocialRegisterDialogFragment();
                        registerDialog.show(getActivity().getFragmentManager(), "SocialRegisterDialogFragment");
                    }else {
                        ChooseTravelDialogFragment dialog = ChooseTravelDialogFragment.newInstance(poiId, null);
                        dialog.show(getActivity().getFragmentManager(), "ChooseTravelDialogFragment");
                    }
                }
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Creates the detail fragment for a POI.
     * @param poiId Id of the spot target
     * @param fromRouteId Id of the route it was opened from, or -1
     * @return An instance of this Fragment
     */
    public static PoisnewDetailFragment newInstance(int poiId, int fromRouteId) {
        Log.d(TAG, "newInstance pid="+poiId+", fromRouteId="+fromRouteId);
        PoisnewDetailFragment fragment = new PoisnewDetailFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putInt("routeId", fromRouteId);
        fragment.setArguments(args);
        return(fragment);
    }

    /**
     * -1 marks a detail that was not opened from a route.
     */
    public static PoisnewDetailFragment newInstance(int poiId) {
        return newInstance(poiId, -1);
    }

    public static Fragment newInstance(Intent intent) {
        Log.d(TAG, "newInstance(intent)"   );

        PoisnewDetailFragment fragment = new PoisnewDetailFragment();
        // The intent's extras become the arguments directly, so their keys must match the poiId,
        // routeId and mapCall keys read in onCreateView. An intent with no extras gives null
        // arguments, which leads to the not-found path.
        fragment.setArguments(intent.getExtras());
        return(fragment);
    }

}
