/*
 * Builds one quiz task screen for the question whose id arrives in the fragment arguments. The
 * question is read through GameQuestionDao, and a text, photo or audio sub-layout is inflated into
 * quiz_layout and filled with the question's HTML text. The fragment shares the activity-scoped
 * GameViewModel and watches its current question so that this task's audio is released once
 * another task, or none, becomes current. An AudioController exists only for audio questions and
 * follows the fragment's resume and destroy callbacks. When an OK result for request code 4
 * returns, a wrong first answer is counted on QuizActivity, and a confirmation dialog then
 * advances the quiz through goNext.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;

public class TaskQuestionFragment extends Fragment
{
    private final static String TAG = TaskQuestionFragment.class.getSimpleName();

    /**
     * Created only by LoadAudioQuestion and stays null for text and photo questions, which is why
     * every use is null-checked.
     */
    private AudioController audioController;
    /**
     * Filled by loadData from the id in the arguments; every template loader and the observer read
     * it.
     */
    private GameQuestionModel questionData;
    private GameViewModel    viewModel;

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView()");
        View view;

        // Data is loaded before anything else because loadQuestionTemplate and the observer both
        // read questionData; a missing arguments bundle is only logged and inflation still goes
        // ahead.
        final boolean dataLoadSuccess = loadData();
        if (!dataLoadSuccess)
            Log.e(TAG, "Did not load question data :/");

        view = inflater.inflate(R.layout.game_task_act, container, false);
        LinearLayout quizLayout = view.findViewById(R.id.quiz_layout);

        // Scoped to the activity rather than the fragment, so every task fragment of the quiz sees
        // the same current question.
        viewModel = ViewModelProviders.of(getActivity()).get(GameViewModel.class);
        initObservers();

        try { // Can throw on not available file type
            // An unrecognised question type yields a null layout, which ViewGroup.addView rejects
            // with IllegalArgumentException, so that case also lands in the catch below.
            quizLayout.addView(loadQuestionTemplate(container));
        }
        catch (IllegalArgumentException e) {
            // On failure the task is skipped: goNext moves the quiz on, while this fragment still
            // returns its view with nothing added to quiz_layout.
            e.printStackTrace();
            ((QuizActivity)getActivity()).goNext();
        }

        return view;
    }

    /** Setup data observers. */
    private void initObservers()
    {
        // The observer's lifecycle owner is this fragment's view, so it goes with the view.
        viewModel.getCurrentQuestion().observe(getViewLifecycleOwner(), gameQuestionModel ->
            {
                Log.d(TAG, "getCurrentQuestion->onChanged()");
                // Audio is released when the shared current question is cleared or belongs to a
                // different task, e.g. this fragment holds a task A question while the view model
                // switches to task B.
                if (gameQuestionModel == null || !questionData.getTaskID().equals(gameQuestionModel.getTaskID()))
                    if (audioController != null) // check when you move on to next task
                        audioController.onDestroy();
            });
    }

    private View loadQuestionTemplate(final ViewGroup container)
    {
        Log.d(TAG, "loadQuestionTemplate(): " + questionData.getQuestionType());
        View layout = null;
        // Types are compared with equals against the GameQuestionModel constants; any other value
        // leaves layout null.
        if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_TEXT))
            layout = LoadTextQuestion(container);
        else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_PHOTO))
            layout = LoadPhotoQuestion(container);
        else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_AUDIO))
            layout = LoadAudioQuestion(container);

        return layout;
    }

    private boolean loadData()
    {
        final Bundle args = getArguments();
        if(args != null)
        {
            final int questionId = args.getInt(GameQuestionModel.QUESTION_ID);
            // Bundle.getInt returns 0 when the key is absent, so a bundle without the id asks the
            // DAO for question 0.
            questionData = (new GameQuestionDao()).get(questionId);

            return true;
        }

        return false;
    }

    private LinearLayout LoadTextQuestion(final ViewGroup container)
    {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.game_task_quest_text_layout, container, false);

        setQuestionTextWithinContainerView(layout);

        return layout;
    }

    private RelativeLayout LoadPhotoQuestion(final ViewGroup container)
    {
        Log.d(TAG, "LoadPhotoQuestion()");
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.game_task_quest_textfoto_layout, container, false);


        // Without photo media, the image views keep their layout defaults and only the text is
        // set.
        if (questionData.getPhotoMedia() != null)
        {
            final ImageView imgView = layout.findViewById(R.id.img);
            final ImageView imgBack = layout.findViewById(R.id.imgBackground);

            // Glide loads asynchronously, showing no_photo until the image arrives and
            // centre-cropping it to fill imgView.
            GlideApp.with(getContext()).load(questionData.getPhotoMedia().getAnyUrl())
                    .placeholder(R.drawable.no_photo)
                    .centerCrop().into(imgView);

            Log.d(TAG, "questionData.getShowFullPhoto(): " + questionData.getShowFullPhoto());
        }

        setQuestionTextWithinContainerView(layout);

        return layout;
    }

    private LinearLayout LoadAudioQuestion(final ViewGroup container)
    {
        Log.d(TAG, "LoadAudioQuestion() for resId: " + questionData.getAudioResID());

        // A non-positive resource id is only logged; the player is still built, and the actual
        // loading goes through getAudioMedia.
        if(questionData.getAudioResID() <= 0)
            Log.e(TAG, "No audio provided for question: " + questionData.getText());


        final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.game_task_quest_audio_layout, container, false);

        setQuestionTextWithinContainerView(layout);

        // Setup audio player for sound
        audioController = new AudioController(getActivity(), (AudioPlayerView)layout.findViewById(R.id.audio_player_frame), "AudioQuestion");
        // Any failure from getAudioMedia or loadAudio, including a null media object, is caught
        // here so the question text still shows.
        try {
            final MediaFileModel file = questionData.getAudioMedia().getFile();
            audioController.loadAudio(file, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }

    private void setQuestionTextWithinContainerView(final ViewGroup container)
    {
        Spanned textHtml = questionData.getTextForUI();

        // Without text, the question_text view keeps whatever the layout defines.
        if (textHtml == null)
            return;

        Log.d("QUESTIONTEXT", textHtml.toString());

        // Every question sub-layout must contain a view with id question_text, or setText fails.
        final TextView questionView = container.findViewById(R.id.question_text);
        questionView.setText(textHtml);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only audio questions have a controller to resume.
        if (audioController != null)
            audioController.onResume();
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();

        // nextQuestion or the observer may already have called onDestroy on this controller, so
        // this can be a second call.
        if (audioController != null)
            audioController.onDestroy();
    }

    /**
     * Shows a non-cancelable notice that the answer was accepted; its only exit is the button,
     * which dismisses the dialog and advances through nextQuestion.
     */
    protected void createAnswerDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = layoutInflater.inflate(R.layout.game_task_answ_ok_layout, null);
        Button dialogButton = dialogLayout.findViewById(R.id.dialog_btn);
        Drawable buttonDr = dialogButton.getBackground();
        // SRC_ATOP tints the button background with a fixed colour while keeping the drawable's
        // shape.
        buttonDr.setColorFilter(Color.parseColor("#67b252"), PorterDuff.Mode.SRC_ATOP);

        builder.setView(dialogLayout);
        // The dialog is created before the listener is set because the lambda needs this
        // AlertDialog instance to dismiss it.
        final AlertDialog dialog = builder.create();
        dialogButton.setOnClickListener((View v) ->
        {
            dialog.dismiss();
            nextQuestion();
        });
        dialog.show();
    }

    private void nextQuestion() {
        Log.d(TAG, "nextQuestion()");

        // Audio is stopped before switching so it does not keep playing under the next task.
        if (audioController != null)
            audioController.onDestroy();

        ((QuizActivity)getActivity()).goNext();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing to do once the camera permission is granted
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 4 are handled; any other code goes to super alone.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = (data != null) ? data.getExtras() : null;
                // Missing result data or extras count as a correct first answer.
                final boolean firstAnswerWasIncorrect = (extras != null) && extras.getBoolean("firstAnswerWasIncorrect");

                if (firstAnswerWasIncorrect)
                    ((QuizActivity)getActivity()).incrementIncorrectAnswers();

                createAnswerDialog();
            }
        }
    }
}
