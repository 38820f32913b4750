/*
 * Runs a map task in which the player must physically reach a destination. onCreateView loads the
 * question from the arguments. onMapReady then shows a collapsible card with the task text and,
 * when the question asks for them, a destination marker and a decoded route line. It then
 * registers locListener with the hosting QuizActivity and starts location updates with an ongoing
 * notification. Each location fix measures the distance to the destination: inside the radius, the
 * listener is removed and the correct-answer dialog advances the quiz; otherwise the remaining
 * distance is shown. onDestroy removes the listener again, and instances are made through
 * newInstance.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class TaskMapFragment extends BaseMapFragment {
    private static final String TAG = TaskMapFragment.class.getSimpleName();

    private GameQuestionModel questionData;
    /**
     * True while the task text is shown; flipped only by toggleCommentBaloon.
     */
    private boolean isCommentExpanded;
    private CardView commentBlockView;
    private TextView commentTextView;
    private ImageView commentCollapseIcon;

    private QuizActivity mActivity;
    /**
     * Makes the map fit the user's position only on the first location fix, so later fixes do not
     * keep moving the camera.
     */
    private boolean isFittedWithUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(
                R.layout.new_map, container, false);

        mActivity = (QuizActivity)getActivity();

        // Without arguments, the task is skipped at once by asking the quiz to advance.
        if(loadData() == false || mActivity == null){
            Log.e(TAG, "Could not load data");
            mActivity.goNext();
        }

        return view;
    }

    /**
     * Expands/collapses the layout with the task text
     */
    private void toggleCommentBaloon(){
        // When collapsed, this shows the text with a down arrow; when expanded, it hides the text
        // with an up arrow. The flag is flipped last to record the new state.
        if(isCommentExpanded == false) {
            commentTextView.setVisibility(View.VISIBLE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }
        else{
            commentTextView.setVisibility(View.GONE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        }
        isCommentExpanded = !isCommentExpanded;
    }

    /**
     * Reads the id stored by newInstance under QUESTION_ID; returns true whenever arguments exist,
     * without checking the question the DAO returned.
     */
    private boolean loadData(){
        Bundle bundle = this.getArguments();
        if(bundle != null){
            int questionId = bundle.getInt(GameQuestionModel.QUESTION_ID);
            GameQuestionDao questionDao = new GameQuestionDao();
            questionData = questionDao.get(questionId);
            return true;
        }
        else return false;
    }

    /**
     * When map is ready, map markers, shown path and questions told baloon is shown.
     *
     * @param mapboxMap map control
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap){
        Log.d(TAG, "onMapReady()");
        super.onMapReady(mapboxMap);
        // With no question, nothing is drawn and no location listener is registered, so the task
        // can never be completed from this map.
        if(questionData == null){
            Log.e(TAG, "(questionData == null)");
            return;
        }

        setDisplayCenterMeButton(true);
        loadQuestionTextBaloon();

        if(questionData.getShowLeftTaskDistance()){
        }

        // The marker and the track are each drawn only when the question enables them.
        if(questionData.getShowTaskMarker()) {
            addDestinationMarker();
        }
        if(questionData.getShowTaskTrack()){
            addTrackToDestination();
        }

        // Location tracking starts only after the map and its overlays are set up.
        setLocationListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Unregisters here as well as on arrival, so a fragment destroyed before arrival no longer
        // receives fixes.
        mActivity.removeLocationListener(locListener);
    }

    /**
     * Order used: register the listener, hand the activity the notification to show, then ask it
     * to start updates.
     */
    private void setLocationListener(){
        Log.d(TAG, "setLocationListener()");
        mActivity.addLocationListener(locListener);
        mActivity.setLocationNotification(getNotification());
        mActivity.requestLocationUpdates(true);
    }


    /**
     * Builds the ongoing notification shown while locations are tracked. It has an open action
     * that launches QuizActivity and a stop action that sends LocationUpdatesService an intent
     * flagged as coming from the notification. The text is the task and the title is the game name
     * from the static QuizActivity.gameData.
     */
    private Notification getNotification(){
        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        final String EXTRA_STARTED_FROM_NOTIFICATION = "dorbevio.turizmo.rinkodara.com.turizmogidas.servises" +
                ".started_from_notification";

        Intent intent = new Intent(getContext(), LocationUpdatesService.class);

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, and
        // FLAG_IMMUTABLE keeps receivers from changing it.
        PendingIntent servicePendingIntent = PendingIntent.getService(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent launchIntent = new Intent(getContext(), QuizActivity.class);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                getContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        final String CHANNEL_ID = "GameLocations";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                .addAction(R.drawable.ic_add_black_24dp, getString(R.string.route_foreground_open),
                        notifyPendingIntent)
                .addAction(R.drawable.ic_delete_black_24dp, getString(R.string.route_stop),
                        servicePendingIntent)
                .setContentIntent(notifyPendingIntent)
                .setContentText(questionData.getTextForUI())
                .setContentTitle(QuizActivity.gameData.getNameForUI())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(QuizActivity.gameData.getNameForUI())
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for foreground service/android 8 notification requirement.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android O and later, this channel id replaces CHANNEL_ID, which is then used only
            // on older versions.
            builder.setChannelId("channel_01");
        }

        return builder.build();

    }

    /**
     * Same dialog as in TaskAnswerFragment: OK advances the quiz if the fragment is still
     * attached.
     */
    protected void createCorrectAnswerDialog(){
        GameCorrectAnswerDialog dialog = new GameCorrectAnswerDialog();
        dialog.setOnOkClickListener(()->{
            QuizActivity activity = (QuizActivity)getActivity();
            if(activity != null){
                activity.goNext();
            }
        });
        dialog.show(getActivity());
    }



    private void addTrackToDestination(){
        Log.d(TAG, "addTrackToDestination() "  + questionData.getTrack());
        // The track is an encoded polyline at precision 5, meaning coordinates scaled by 100000.
        // It is decoded to points, converted to LatLng and drawn as a width-10 line in the
        // map_polyline color.
        List<Point> routeTrackPoints = PolylineUtils.decode(questionData.getTrack(), 5);
        List<LatLng> routeTrackLatLngs = MapsHelper.pointsToLatLngs(routeTrackPoints);

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(routeTrackLatLngs);
        polylineOptions.color(getResources().getColor(R.color.map_polyline));
        polylineOptions.width(10);
        mapboxMap.addPolyline(polylineOptions);
    }


    private BaseActivity.LocationCallback locListener = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            // Mapbox LatLng.distanceTo returns meters between the destination and the current fix.
            double distance =
                    questionData.getRouteDestinationLatLng().distanceTo(
                    MapsHelper.locationToLatLng(location));

            Log.d(TAG, "distance: " + distance);
            // Reaching the radius ends the task: no later update opens the dialog (and goNext) again.
            if(distance <= questionData.getRouteDestinationRadius()){
                mActivity.removeLocationListener(locListener);
                createCorrectAnswerDialog();
            }
            else {
                showAlert(getString(R.string.game_map_left_distance) + ": " + PrettyDistance.getString(distance, 2, true));
            }

            // Refits to screen if user location has changed (added)
            if(isFittedWithUser == false) {
                // Runs on the first fix whether or not the destination was reached, then never
                // again.
                fitToScreen(location);
                isFittedWithUser = true;
            }
        }
    };

    private void addDestinationMarker(){
        Log.d(TAG, "addDestinationMarker()");
        Log.d(TAG, "destination: " + questionData.getRouteDestinationLatLng().toString());
        // Adds the pin, then fits the view with no user location, since none is known yet.
        mapboxMap.addMarker(new MarkerOptions().position(questionData.getRouteDestinationLatLng()));
        fitToScreen(null);
    }

     private void loadQuestionTextBaloon() {
        // Skips the card when the task text is empty or the fragment's view does not exist yet.
        if (Utils.isEmpty(questionData.getText()) || getView() == null) {
            return;
        }
        commentBlockView = getView().findViewById(R.id.taskCommentBlock);
        commentTextView = getView().findViewById(R.id.taskQuestionText);
        commentCollapseIcon = getView().findViewById(R.id.taskCollapseArrow);

        commentBlockView.setVisibility(View.VISIBLE);
        commentTextView.setText(questionData.getTextForUI());
        // Resetting to collapsed and then toggling once leaves the card expanded, so the task text
        // is visible at first.
        isCommentExpanded = false;
        toggleCommentBaloon();
        commentBlockView.setOnClickListener(view -> toggleCommentBaloon());
    }

    /**
     * Generates new instance and initiates it with parameters
     * @param questionId corresponding question ID
     * @return generated instance
     */
    public static TaskMapFragment newInstance(int questionId) {
        Log.d(TAG, "newInstance() questionId: " + questionId);
        Bundle bundle = new Bundle();
        // Stored under the same key that loadData reads back.
        bundle.putInt(GameQuestionModel.QUESTION_ID, questionId);
        TaskMapFragment taskMapFragment = new TaskMapFragment();
        taskMapFragment.setArguments(bundle);
        return taskMapFragment;
    }
}
