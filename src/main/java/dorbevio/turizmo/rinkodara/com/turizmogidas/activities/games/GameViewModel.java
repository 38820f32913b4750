package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;

/**
 * Shares the task being played between QuizActivity and its task fragments. The value is set
 * synchronously, so getValue returns the new task as soon as setCurrentQuestion returns; null
 * means no task is running.
 */
public class GameViewModel extends ViewModel {

    private final MutableLiveData<GameQuestionModel> currentQuestion = new MutableLiveData<>();

    public LiveData<GameQuestionModel> getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(GameQuestionModel question) {
        currentQuestion.setValue(question);
    }
}
