/*
 * Shows the answer area for one quiz question and reacts to the player's choice. The question is
 * looked up through GameQuestionDao by the id in the fragment arguments. loadAnswerTemplate then
 * picks a layout by answer type: a list of lettered text rows, a grid of up to four photo tiles,
 * or a QR scanner button with a skip link. Tapping a row or tile compares its view id with the
 * correct option index, tints it green or red and plays a sound, then either opens the
 * correct-answer dialog or counts a wrong answer. QR answers go through QRscannerActivity and
 * return in onActivityResult; the host activity is cast to QuizActivity throughout.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Objects;

public class TaskAnswerFragment extends Fragment {
    private static final String TAG = TaskAnswerFragment.class.getSimpleName();
    /**
     * Request code sent with the runtime camera permission request from the QR button.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Set by loadData; stays null when the fragment has no arguments, and the first use in
     * loadAnswerTemplate then throws the NullPointerException caught in onCreateView.
     */
    private GameQuestionModel questionData;
    private LinearLayout answerLayout;

    private LinearLayout top_horizontal;
    private LinearLayout bottom_horizontal;

    /**
     * Four photo tiles and their frames in the two horizontal rows; slot i shows photo option i,
     * and i is also the id compared with the correct option.
     */
    ImageView[] images     = new ImageView[4];
    ImageView[] backgrounds = new ImageView[4];


    public TaskAnswerFragment() {
        Log.d(TAG, "TaskAnswerFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // A false result is only logged; the missing question surfaces later as the caught
        // NullPointerException.
        if(loadData() == false){
            Log.e(TAG, "!loadData()");
        }

        View view = inflater.inflate(
                R.layout.fragment_answer_quiz, container, false);

        answerLayout = view.findViewById(R.id.answer_layout);
        top_horizontal = view.findViewById(R.id.top_horizontal);
        bottom_horizontal = view.findViewById(R.id.bottom_horizontal);

        images[0] = top_horizontal.findViewById(R.id.firstImg);
        images[1] = top_horizontal.findViewById(R.id.secondImg);
        images[2] = bottom_horizontal.findViewById(R.id.thirdImg);
        images[3] = bottom_horizontal.findViewById(R.id.fourthImg);

        backgrounds[0] = top_horizontal.findViewById(R.id.answerBackground1);
        backgrounds[1] = top_horizontal.findViewById(R.id.answerBackground2);
        backgrounds[2] = bottom_horizontal.findViewById(R.id.answerBackground3);
        backgrounds[3] = bottom_horizontal.findViewById(R.id.answerBackground4);

        // Any NullPointerException while building answers, such as a missing question, skips this
        // question by calling goNext on the quiz.
        try {
            loadAnswerTemplate(container);
        }
        catch (NullPointerException e){
            e.printStackTrace();
            Log.e(TAG, "FAILED LOADING ANSWERS");
            ((QuizActivity)getActivity()).goNext();
        }
        return view;
    }

    /**
     * Reads the question id stored under QUESTION_ID and fetches the question; returns true
     * whenever arguments exist, without checking what the DAO returned.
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
     * Decides which type of layout should be loaded
     */
    public void loadAnswerTemplate(final ViewGroup parent){
        Log.d(TAG, "loadAnswerTemplate(): " + questionData.getAnswerType());
        // The constant is on the left, so a null answer type matches no branch and the answer area
        // keeps its inflated default state.
        if(GameQuestionModel.ANSWER_TYPE_TEXT.equals(questionData.getAnswerType())){
            loadTextAnswers(parent);
        }
        else if(GameQuestionModel.ANSWER_TYPE_PHOTO.equals(questionData.getAnswerType())){
            loadPhotoAnswers(parent);
        }
        else if(GameQuestionModel.ANSWER_TYPE_QR.equals(questionData.getAnswerType())){
            loadQRAnswer(parent);
        }
    }

    /**
     * Loads generated list of A, B, C, D buttons
     * @param parent view group
     */
    public void loadTextAnswers(ViewGroup parent){
        // Text mode uses only the vertical list and hides both photo rows.
        answerLayout.setVisibility(View.VISIBLE);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);

        answerLayout.setGravity(Gravity.TOP);
        // Declared outside the loop so that after it, this holds the separator line of the last
        // row added.
        View lineView = null;

        // Loads generic A, B, C, D buttons
        for(int i = 0; i < questionData.getOptions().size(); ++i){
            final View item = LayoutInflater.from(getContext()).inflate(
                    R.layout.game_task_answer_text_layout, parent, false);

            final ImageView background = item.findViewById(R.id.answerBackground);
            final TextView answerLetter = item.findViewById(R.id.answerLetter);
            final TextView answerText = item.findViewById(R.id.answerText);
            lineView = item.findViewById(R.id.background_line);
            lineView.setVisibility(View.GONE);

            // getLetter covers indexes 0 to 3; a fifth or later option gets an empty letter.
            answerLetter.setText(Utils.stripHtml(getLetter(i)));
            answerText.setText(Utils.stripHtml(questionData.getOptions().get(i)));
            // The row id is its option index, which answerAnimationHandler compares with
            // getCorrectOption; for example, the third row gets id 2 and is correct only when the
            // correct option is 2.
            item.setId(i);
            // Every tap is judged again, so repeated taps repeat the sound and the counting.
            item.setOnClickListener(view -> answerAnimationHandler(item, background, answerText, questionData.getCorrectOption()));

            answerLayout.addView(item);
        }
        // Only the last answer shows its line
        if(lineView != null) lineView.setVisibility(View.VISIBLE);
    }

    /**
     * Photo mode shows the two rows and sets up only the first getPhotoOptions().size() slots;
     * unused slots keep their layout defaults. Index i reads both the option count list and
     * getPhotoOptionsMedia, so the two lists are expected to line up.
     */
    public void loadPhotoAnswers(ViewGroup parent){

        Log.d(TAG, "loadPhotoAnswers() " + questionData.getPhotoOptions().size());
        answerLayout.setVisibility(View.GONE);
        top_horizontal.setVisibility(View.VISIBLE);
        bottom_horizontal.setVisibility(View.VISIBLE);
        final int numberOfAnsView = questionData.getPhotoOptions().size();

        for(int i = 0; i < numberOfAnsView; ++i) {
            final int index = i;
            images[i].setOnClickListener( v -> {
                // The tile's id is set to its slot index at tap time, so the handler compares the
                // slot index with the correct option.
                images[index].setId(index);
                answerAnimationHandler(images[index],backgrounds[index], questionData.getCorrectOption());
            });

            backgrounds[i].setVisibility(View.VISIBLE);

            // Glide loads the media URL into the tile, center-cropped.
            GlideApp.with(getContext()).load(questionData.getPhotoOptionsMedia().get(i).getAnyUrl())
                    .centerCrop()
                    .into(images[i]);
        }
    }

    /**
     * Inflates the QR card and adds it to answerLayout with weight 1, filling the space, with top
     * and bottom margins of 20 and 10 pixels.
     */
    public void loadQRAnswer(ViewGroup parent){
        View view =  LayoutInflater.from(getContext()).inflate(
                R.layout.game_task_answer_qr_layout, parent, false);

        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);

        Button openCamera = view.findViewById(R.id.openCamera);
        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "QR clicked");
                // Stops here when checkCameraSensor reports that the device cannot scan.
                if(Utils.checkCameraSensor(getContext(), true) == false) return;
                // Below Android M, permissions are granted at install, so the scanner opens at
                // once. Otherwise, without the permission, this click only requests it and the
                // player taps again once it is granted.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startCamera();
                }
                else if(Objects.requireNonNull(getActivity()).checkSelfPermission( Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ){
                    String[] permission = new String[]{Manifest.permission.CAMERA};
                    requestPermissions(permission, MY_CAMERA_REQUEST_CODE);
                }
                else startCamera();
            }
        });

        // Creates [Skip button] which helps to continue game in case
        // QR scanner does not work.
        TextView skip = view.findViewById(R.id.skip);
        // The skip link leaves the decision to the quiz's confirmation dialog and does nothing if
        // the fragment is detached.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    ((QuizActivity)getActivity()).createSkipConfirmDialog();
                }
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(0,20,0,10);
        answerLayout.addView(view, lp);
    }

    /**
     * Passes the expected QR value to the scanner as "correctAnswer"; request code 4 is the one
     * onActivityResult checks.
     */
    private void startCamera(){
        Intent it = new Intent(getContext(), QRscannerActivity.class);
        it.putExtra("correctAnswer", questionData.getCorrectQrValue());
        startActivityForResult(it, 4);
    }


    /**
     * Handles text rows: a correct pick tints the frame and text green, then opens the dialog and
     * plays success; a wrong pick counts an error, plays fail and tints red.
     */
    private void answerAnimationHandler(View item, ImageView background, TextView answerText, int correctAnswer){
        if(item.getId() == correctAnswer){
            int color = Color.parseColor("#4FAE50");
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            answerText.setTextColor(color);
            onCorrectAnswer();
        }
        else {
            onBadAnswer();
            int color = Color.parseColor("#FE1944");
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            answerText.setTextColor(color);
        }
    }

    /**
     * Same check for photo tiles, but only the frame is tinted, since a tile has no text.
     */
    private void answerAnimationHandler(ImageView item, ImageView background, int correctAnswer){
        if(item.getId() == correctAnswer){
            background.setColorFilter(Color.parseColor("#4FAE50"), PorterDuff.Mode.SRC_IN);
            onCorrectAnswer();
        }
        else {
            background.setColorFilter(Color.parseColor("#FE1944"), PorterDuff.Mode.SRC_IN);
            onBadAnswer();
        }
    }

    /**
     * Adds one incorrect answer on the quiz and plays the fail sound. A new player is created for
     * each call and frees itself on completion, so overlapping taps each get their own player.
     */
    private void onBadAnswer() {
        ((QuizActivity)getActivity()).incrementIncorrectAnswers();
        final MediaPlayer badSound = MediaPlayer.create(getContext(), R.raw.fail);
        badSound.setVolume(90, 90);
        badSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The player is released on completion.
        badSound.setOnCompletionListener(mediaPlayer -> badSound.release());
        badSound.start();
    }

    private void onCorrectAnswer() {
        // The dialog is opened before the sound starts, so the success sound plays over the
        // dialog.
        createCorrectAnswerDialog();
        final MediaPlayer successSound = MediaPlayer.create(getContext(), R.raw.success);
        successSound.setVolume(90, 90);
        successSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        successSound.setOnCompletionListener(mediaPlayer -> successSound.release());
        successSound.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult()");
        // Only the scanner's request code 4 with RESULT_OK counts as solved; a cancelled scan
        // changes nothing and the player can scan again.
        if (requestCode == 4) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    // The scanner may report that an earlier scan was wrong, which adds one
                    // incorrect answer before the success dialog.
                    if (data.getBooleanExtra("firstAnswerWasIncorrect", false)) {
                        ((QuizActivity) getActivity()).incrementIncorrectAnswers();
                    }
                }
                createCorrectAnswerDialog();
            }
        }
    }

    /**
     * Pressing OK in the dialog advances the quiz, skipped if the fragment has been detached by
     * then.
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


    /**
     * Maps 0 to 3 onto A to D; any other index falls through to the empty string.
     */
    private String getLetter(int letterId){
        String answerHeader = "";
        switch (letterId){
            case 0:
                return "A";

            case 1:
                return "B";

            case 2:
                return "C";

            case 3:
                return "D";
        }

        return answerHeader;
    }
}
