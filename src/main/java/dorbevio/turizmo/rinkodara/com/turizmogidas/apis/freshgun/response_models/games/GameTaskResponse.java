/*
 * Converts game tasks received from the server into GameQuestionModel objects, storing referenced
 * media URLs through a caller-supplied MediaDao and keeping the returned IDs in place of those
 * URLs. The list method maps tasks one by one in order. The single-task method fills the fields
 * common to all tasks, then branches on type: route tasks take location, track, radius and display
 * flags, and quiz tasks take question text, media, answer type and correct answer. Answer options
 * pass through a resolver that, for photo answers, swaps each URL for its media ID.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameTaskResponse {
    private static String TAG = "GameTaskResponse";

    private static final String TYPE_ROUTE = "route";
    private static final String TYPE_QUIZ = "quiz";


    @SerializedName("order_nr")
    @Expose
    public Integer orderNr;
    @Expose
    public String type;
    @Expose
    public String text;
    @Expose
    public GameQuestion question;
    @Expose
    public GameAnswer answer;
    @Expose
    public GameHelp help;
    @Expose
    public Double lat;
    @Expose
    public Double lng;
    @Expose
    public String track;
    @Expose
    public Integer radius;
    @SerializedName("show_finished_track")
    @Expose
    public Boolean showFinishedTrack;
    @SerializedName("show_task_track")
    @Expose
    public Boolean showTaskTrack;
    @SerializedName("show_task_marker")
    @Expose
    public Boolean showTaskMarker;
    @SerializedName("show_left_task_distance")
    @Expose
    public Boolean showLeftTaskDistance;

    /**
     * The output keeps the input order and size, and every task's media goes through the same
     * MediaDao instance.
     */
    public static ArrayList<GameQuestionModel> parseGameTaskListStoringMediaToDB(List<GameTaskResponse> tasks, Integer gameId, MediaDao mediaDao) {
        ArrayList<GameQuestionModel> parsedTasks = new ArrayList<>();
        for (GameTaskResponse task : tasks) {
            GameQuestionModel parsedTask = parseGameTaskStoringMediaToDB(task, gameId, mediaDao);
            parsedTasks.add(parsedTask);
        }
        return parsedTasks;
    }

    private static GameQuestionModel parseGameTaskStoringMediaToDB(GameTaskResponse serverQuestion, Integer gameId, MediaDao mediaDao) {
        GameQuestionModel question = new GameQuestionModel();
        question.setGameID(gameId)
                .setOrderNr(serverQuestion.orderNr)
                .setType(serverQuestion.type)
                .setAppendixText((serverQuestion.answer != null) ? serverQuestion.answer.appendixText : null);
        if (serverQuestion.help != null) {
            // An empty help photo URL gets -1 and stores no media; a non-empty one is stored and
            // its ID kept.
            int resId = Utils.isEmpty(serverQuestion.help.photoUrl) ? -1 : mediaDao.add(serverQuestion.help.photoUrl);
            question.setHelpModel(new GameHelpModel(serverQuestion.help.text, resId, serverQuestion.help.poiId));
        }
        Log.d(TAG, "Saving task.type: " + serverQuestion.type + ", text: " + serverQuestion.text);
        // type must be non-null here. A type other than route or quiz leaves only the common
        // fields and the help model set.
        if (serverQuestion.type.equals(TYPE_ROUTE)) {
            // Each absent display flag becomes false, so only an explicit true from the server
            // turns it on; lat, lng, track and radius are copied as received.
            question.setText(serverQuestion.text)
                    .setLat(serverQuestion.lat)
                    .setLon(serverQuestion.lng)
                    .setShowFinishedTrack(serverQuestion.showFinishedTrack != null && serverQuestion.showFinishedTrack)
                    .setShowTaskTrack(serverQuestion.showTaskTrack != null && serverQuestion.showTaskTrack)
                    .setShowTaskMarker(serverQuestion.showTaskMarker != null && serverQuestion.showTaskMarker)
                    .setShowLeftTaskDistance(serverQuestion.showLeftTaskDistance != null && serverQuestion.showLeftTaskDistance)
                    .setTrack(serverQuestion.track)
                    .setRadius(serverQuestion.radius);
        } else if (serverQuestion.type.equals(TYPE_QUIZ)) {
            // Quiz media IDs stay null, not -1 as for the help photo, when the question block is
            // missing or its URL is empty.
            Integer questionPhotoID = (serverQuestion.question != null && !Utils.isEmpty(serverQuestion.question.photoUrl)) ?
                    mediaDao.add(serverQuestion.question.photoUrl) : null;
            Integer questionAudioID = (serverQuestion.question != null && !Utils.isEmpty(serverQuestion.question.audioUrl)) ?
                    mediaDao.add(serverQuestion.question.audioUrl) : null;
            question.setText((serverQuestion.question != null) ? serverQuestion.question.text : null)
                    .setPhotoResID(questionPhotoID)
                    .setAudioResID(questionAudioID)
                    .setQuestionType((serverQuestion.question != null) ? serverQuestion.question.type : null)
                    .setShowFullPhoto((serverQuestion.question != null && serverQuestion.question.showFullPhoto != null) &&
                            serverQuestion.question.showFullPhoto)
                    .setAnswerType((serverQuestion.answer != null) ? serverQuestion.answer.type : null)
                    .setCorrectOption((serverQuestion.answer != null) ? serverQuestion.answer.correctOption : null)
                    .setCorrectQrValue((serverQuestion.answer != null) ? serverQuestion.answer.correctQRValue : null);

            // Options are resolved only when both the answer and its option list are present;
            // otherwise setOptions is not called.
            if (serverQuestion.answer != null && serverQuestion.answer.options != null)
                question.setOptions(parseAnswerOptionsStoringPhotoToDB(serverQuestion, mediaDao));

        }
        return question;
    }


    /**
     * If this question has photo answers, their URLs are stored to DB and replaced by the DB IDs
     */
    private static ArrayList<String> parseAnswerOptionsStoringPhotoToDB(GameTaskResponse serverQuestion, MediaDao mediaDao) {
        // Values that resolve to empty are dropped, so ["a", "", "c"] becomes ["a", "c"];
        // correctOption is not adjusted here.
        ArrayList<String> parsedOptions = new ArrayList<>();
        ArrayList<String> options = serverQuestion.answer.options;
        String optionValue;

        for (int i = 0; i < options.size(); i++) {
            optionValue = resolveOptionValueStoringPhotoToDB(options.get(i), serverQuestion.answer, mediaDao);
            if (!Utils.isEmpty(optionValue)) {
                parsedOptions.add(optionValue);
            }
        }
        return parsedOptions;
    }

    /**
     * If this answer has photo as content it will return ID from DB
     */
    private static String resolveOptionValueStoringPhotoToDB(String value, GameAnswer answer, MediaDao mediaDao) {
        String resolvedValue;
        // For a photo answer type, a non-empty URL is stored and its ID returned as text, so ID 42
        // becomes "42"; every other value, including an empty one, is returned unchanged.
        if (GameQuestionModel.ANSWER_TYPE_PHOTO.equals(answer.type) && !Utils.isEmpty(value)) {
            resolvedValue = String.valueOf(mediaDao.add(value));
        } else {
            resolvedValue = value;
        }
        return resolvedValue;
    }
}
