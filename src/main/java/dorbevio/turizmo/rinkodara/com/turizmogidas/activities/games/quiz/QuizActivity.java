/*
 * Runs one game's tasks in order. onCreate loads the game by the GAME_ID extra into gameData and
 * calls goNext. goNext takes the question at taskNr, increments taskNr and publishes the question
 * through GameViewModel. The LiveData observer then calls startTask, which sets the title and help
 * menus and shows either a question and answer fragment pair for quiz tasks or a map fragment for
 * navigation tasks. Once taskNr passes the last question, close returns RESULT_OK with the
 * incorrectAnswers count. taskNr, incorrectAnswers, lastQuizIndex and extraHelpDialogShowed are
 * saved in onSaveInstanceState and restored in onCreate.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskAnswerFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskQuestionFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameHasPoiHelpDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.HelpDialogFragment;

import java.util.NoSuchElementException;

/**
 * All game task control logic
 */

public class QuizActivity extends BaseActivity {

    private static final String TAG = "QuizActivity";
    public static final int QUIZ_REQUEST_CODE = 1024;
    /**
     * Holds the game loaded in onCreate. Because it is static, there is one value for the whole
     * process, and each new QuizActivity overwrites it.
     */
    public static GameModel gameData;

    private GameViewModel viewModel;
    private FrameLayout mQuestionFrame;
    private MenuItem menuHelp;
    private MenuItem menuSkip;
    /**
     * Counts the tasks handed out so far. That makes it the 1-based number of the shown task and
     * the 0-based index of the next one: after the first goNext it is 1 while question 0 is on
     * screen.
     */
    private int taskNr = 0;
    private int incorrectAnswers = 0;
    /**
     * The taskNr for which a wrong answer was already counted, or -1 for none, so that each task
     * adds at most one to incorrectAnswers.
     */
    private int lastQuizIndex = -1;
    private boolean extraHelpDialogShowed = false;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.game_task_act_frgm);
        mQuestionFrame = findViewById(R.id.questionQuizFrame);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The launching intent must carry extras with GAME_ID, because getExtras() is dereferenced
        // directly.
        int gameID = getIntent().getExtras().getInt(GameModel.GAME_ID);
        gameData = new GameDao().get(gameID);
        viewModel = ViewModelProviders.of(this).get(GameViewModel.class);
        if (savedInstanceState != null) {
            // A recreated quiz (e.g. after a rotation) goes on: goNext hands out the saved task again.
            taskNr = savedInstanceState.getInt("taskNr") - 1;
            incorrectAnswers = savedInstanceState.getInt("incorrectAnswers");
            lastQuizIndex = savedInstanceState.getInt("lastQuizIndex");
            extraHelpDialogShowed = savedInstanceState.getBoolean("extraHelpDialogShowed");
        }

        try {
            Log.d(TAG, "Trying to find first question");

            // With zero questions the toast is shown, and goNext then finds size 0 <= taskNr and
            // closes with RESULT_OK and no incorrect answers. A NoSuchElementException in this
            // block instead finishes without setting a result.
            int qSize = gameData.getQuestions().size();
            if(qSize == 0){
                Toast.makeText(this, getString(R.string.game_no_tasks_in_game), Toast.LENGTH_LONG).show();
            }

            goNext();
        }catch (NoSuchElementException e){
            finish();
        }
        // The observer is registered after goNext, but LiveData delivers its latest value once the
        // activity is active, so the first task still reaches startTask. The null set by finish is
        // ignored.
        viewModel.getCurrentQuestion().observe(this,  currentQuestion -> {
            if(currentQuestion != null){
                startTask(currentQuestion);
            }
        });
    }

    /**
     * The bounds check comes before get. Example: with 3 questions and taskNr 3, close is called.
     * taskNr is incremented before the question is published, so the title in startTask already
     * shows the new number.
     */
    public void goNext(){
        Log.d(TAG, "goNext()");
        if(gameData.getQuestions().size() <= taskNr){
            close();
            return;
        }
        GameQuestionModel nextTask = gameData.getQuestions().get(taskNr);
        if(nextTask == null){
            Log.e(TAG, "Task not found NR:  "+(taskNr-1));
            close();
            return;
        }
        taskNr++;
        viewModel.setCurrentQuestion(nextTask);
    }

    private void startTask(GameQuestionModel task){
        Log.d(TAG, "startTask()");
        setGameHeadTitle();
        setHelpMenus(task);
        // Only these two types change the fragments; any other type updates the title and menus
        // but leaves the previous task's fragments in place.
        if(task.getType().equals(GameQuestionModel.TYPE_QUIZ)){
            Log.d(TAG, "task type: TYPE_QUIZ");
            Bundle bundle = new Bundle();
            // The question and answer fragments receive the same bundle, which holds only the task
            // id.
            bundle.putInt(GameQuestionModel.QUESTION_ID, task.getTaskID());

            Fragment questionFragment = new TaskQuestionFragment();
            questionFragment.setArguments(bundle);

            Fragment answerFragment = new TaskAnswerFragment();
            answerFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().replace(R.id.questionQuizFrame, questionFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.answerQuizFrame, answerFragment).commit();
            // The question frame gets weight 0.4 for quiz tasks and 1.0 for navigation tasks.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f);
            mQuestionFrame.setLayoutParams(lp);

        } else if(task.getType().equals(GameQuestionModel.TYPE_NAVIGATION)){
            Log.d(TAG, "task type: TYPE_NAVIGATION");
            Fragment mapFragment = TaskMapFragment.newInstance(task.getTaskID());
            // A previous quiz task's answers must not stay on screen, answerable, under the map.
            Fragment oldAnswer = getSupportFragmentManager().findFragmentById(R.id.answerQuizFrame);
            if (oldAnswer != null) getSupportFragmentManager().beginTransaction().remove(oldAnswer).commit();
            // The map replaces the previous task's fragment, so a map left behind stops listening,
            // and executePendingTransactions runs the replace at once. The question frame is then
            // given weight 1.0.
            getSupportFragmentManager().beginTransaction().replace(R.id.questionQuizFrame, mapFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            getSupportFragmentManager().executePendingTransactions();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            mQuestionFrame.setLayoutParams(lp);
        }
    }

    /**
     * The menu items are null until onCreateOptionsMenu has run, so each is checked here. Skip is
     * visible only for navigation tasks. The POI help dialog appears at most once per run, and its
     * flag survives recreation.
     */
    private void setHelpMenus(GameQuestionModel task){
        Log.d(TAG, "setHelpMenus() with poi: "+task.getHelp().isAnyHelp());

        boolean poiHelp = task.getHelp().isAnyHelp();
        if(menuHelp != null) {
            menuHelp.setVisible(poiHelp);
        }
        if(menuSkip != null) {
            menuSkip.setVisible(task.getType().equals(GameQuestionModel.TYPE_NAVIGATION));
        }

        if(poiHelp && !extraHelpDialogShowed){
            GameHasPoiHelpDialog.newInstance().show(getFragmentManager());
            extraHelpDialogShowed = true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        showExitDialog();
        return true;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Yes finishes without calling
     * setResult, so the caller gets Activity's default cancelled result rather than the RESULT_OK
     * from close.
     */
    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.game_shure_to_stop);
        builder.setMessage(R.string.game_will_redirect_to_start);
        builder.setPositiveButton(R.string.msg_yes, (dialog, which) -> {
            finish();
        });
        builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish()");
        // Clearing the current question first means the observer receives null and starts no task
        // while the activity is finishing.
        viewModel.setCurrentQuestion(null);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("taskNr", taskNr);
        outState.putInt("incorrectAnswers", incorrectAnswers);
        outState.putInt("lastQuizIndex", lastQuizIndex);
        outState.putBoolean("extraHelpDialogShowed", extraHelpDialogShowed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    public void close(){
        Log.d(TAG, "close(), incorrectAnswers "+incorrectAnswers);
        Intent results = new Intent();
        // The caller reads the count under the key "incorrectAnswers".
        results.putExtra("incorrectAnswers", incorrectAnswers);
        setResult(Activity.RESULT_OK, results);
        finish();
    }

    public void setGameHeadTitle(){
        // With taskNr 2 and 5 questions, the title is the game_task text, then 2, then the
        // game_x_from_y text, then 5, separated by spaces.
        setTitle(
                getString(R.string.game_task) + " " + taskNr + " " +
                getString(R.string.game_x_from_y) + " " +
                gameData.getQuestions().size()
        );
    }

    public void incrementIncorrectAnswers(){
        // Example: two wrong answers on task 3 raise incorrectAnswers once and set lastQuizIndex
        // to 3, and the second is ignored. Skipping that same task afterwards adds nothing more.
        if(taskNr != lastQuizIndex){
            incorrectAnswers++;
            lastQuizIndex = taskNr;
        }
    }

    // Help menus manipulation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.help_menu, menu);
        this.menuHelp = menu.findItem(R.id.helpMe);
        this.menuSkip = menu.findItem(R.id.skipTask);
        // Skip is shown at first, and help follows question 0. setHelpMenus adjusts both items for
        // each later task once they exist.
        menuSkip.setVisible(true);
        boolean poiHelp = gameData.getQuestions().get(0).getHelp().isAnyHelp();
        menuHelp.setVisible(poiHelp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        int id = item.getItemId();
        switch (id){
            case R.id.helpMe:{
                displayHelp();
                break;
            }
            // This case has no break, so it falls into default, which only breaks.
            case R.id.skipTask:{
                Log.d(TAG, "skipTask");
                createSkipConfirmDialog();
            }
            default:
                break;
        }
        // The superclass result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    private void displayHelp(){
        GameQuestionModel currentQuestion = viewModel.getCurrentQuestion().getValue();
        if(currentQuestion == null){
            Log.e(TAG, "asked help for null question");
            return;
        }

        // A POI id above 0 takes precedence and opens the POI detail screen. Otherwise non-empty
        // help text opens a dialog, and with neither nothing happens.
        if(currentQuestion.getHelp().getPoiId() > 0){
            Log.d(TAG, "YRA POI "+currentQuestion.getHelp().getPoiId());
            startActivity(PoisnewDetailActivity.newInstance(this, currentQuestion.getHelp().getPoiId()));
        } else if(!currentQuestion.getHelp().getText().isEmpty()){
            Log.d(TAG, "YRA text "+currentQuestion.getHelp().getText());
            displayHelpInfoDialog(currentQuestion.getHelp());
        }
    }

    public void displayHelpInfoDialog(GameHelpModel help){
        HelpDialogFragment.newInstance(help).show(getFragmentManager(), "HelpDialogFragment");
    }


    /**
     * Creates alertdialog to ask user if to skip task
     */
    public void createSkipConfirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.game_task_are_you_sure_to_skip);
        builder.setMessage(R.string.game_task_will_be_wrong);
        // OK counts the task as wrong, at most once through incrementIncorrectAnswers, then
        // advances. On the last task, goNext closes the quiz with the result.
        builder.setPositiveButton(R.string.action_button_ok, (dialog, which) -> {
            incrementIncorrectAnswers();
            goNext();
        });

        builder.setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
