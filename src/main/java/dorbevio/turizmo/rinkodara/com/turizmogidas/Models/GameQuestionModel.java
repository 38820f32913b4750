/*
 * Describes one game task, either a quiz or a navigation route, as shown by its type. It carries
 * question text, an answer type with options or a QR value, and map settings such as the
 * destination point and radius. Setters return this so they can be chained. Media is referenced by
 * integer IDs and fetched lazily through MediaModel.byId. Because setOptions reads the answer
 * type, setAnswerType must be called before setOptions. getBelongingMedia and getAllMedia collect
 * every media item the task needs, and getAllMedia also includes the POI linked from the help
 * model.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.text.Spanned;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameQuestionModel extends MyObject {
    private static String TAG = "GameQuestionModel";

    /**
     * TYPE_* are values for type, QUESTION_TYPE_* for questionType and ANSWER_TYPE_* for
     * answerType. All are compared with equals. These statics are not final, so they can be
     * reassigned.
     */
    public static String TYPE_QUIZ = "quiz";
    public static String TYPE_NAVIGATION = "route";
    public static String QUESTION_TYPE_TEXT = "text";
    public static String QUESTION_TYPE_PHOTO = "fototext";
    public static String QUESTION_TYPE_AUDIO = "audio";
    public static String ANSWER_TYPE_PHOTO = "foto";
    public static String ANSWER_TYPE_QR = "qr";
    public static String ANSWER_TYPE_TEXT = "text";

    public static String QUESTION_ID = "question_id";

    private String type;

    private Integer orderNr;
    private Integer gameID;
    private String text;
    /**
     * Boxed coordinates of the route destination. They stay null until set, and
     * getRouteDestinationLatLng unboxes them.
     */
    private Double lat;
    private Double lng;
    private Integer radius;
    private String track;
    private Integer taskID;

    private String questionType;
    private String answerType;
    /**
     * -1 means no media. The lazy getters only look up an ID greater than zero, so 0 also means
     * none.
     */
    private Integer photoResID = -1;
    private Integer audioResID = -1;

    private String correctQrValue;
    private Integer correctOption;
    /**
     * Raw option strings. For photo answers, each string is a numeric media ID, which setOptions
     * parses into photoOptions.
     */
    private ArrayList<String> options;
    private ArrayList<Integer> photoOptions;
    /**
     * Starts as an empty list so that getBelongingMedia can addAll even when no photo options were
     * set. photoOptions, by contrast, starts as null.
     */
    private ArrayList<MediaModel> photoOptionsMedia = new ArrayList<>();

    private Boolean showTaskMarker;
    private Boolean showTaskTrack;
    private Boolean showFinishedTrack;
    private Boolean showFullPhoto;
    private Boolean showLeftTaskDistance;

    private String appendixText; // priedas prie atsakymo parinkimo

    private GameHelpModel helpModel;

    private MediaModel audioMedia;
    private MediaModel photoMedia;

    /**
     * Caches the destination LatLng after the first call to getRouteDestinationLatLng.
     */
    private LatLng mapboxDestinationLatLng = null;

    public ArrayList<Integer> getPhotoOptions() {
        return photoOptions;
    }

    /**
     * Private, and written only by setOptions. This keeps the ID list and the media list in step.
     */
    private void setPhotoOptions(ArrayList<Integer> photoOptions) {
        this.photoOptions = photoOptions;
    }

    public ArrayList<MediaModel> getPhotoOptionsMedia() {
        return photoOptionsMedia;
    }

    private void setPhotoOptionsMedia(ArrayList<MediaModel> photoOptionsMedia) {
        this.photoOptionsMedia = photoOptionsMedia;
    }

    public Integer getTaskID() {
        return taskID;
    }

    public GameQuestionModel setTaskID(Integer taskID) {
        this.taskID = taskID;
        return this;
    }

    public Integer getGameID() {
        return gameID;
    }

    public GameQuestionModel setGameID(Integer gameID) {
        this.gameID = gameID;
        return this;
    }

    public Integer getOrderNr() {
        return orderNr;
    }

    public GameQuestionModel setOrderNr(Integer orderNr) {
        this.orderNr = orderNr;
        return this;
    }

    public String getType() {
        return type;
    }

    public GameQuestionModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * Parses the HTML markup in the text through Utils.fromHtml on every call. The raw string
     * stays available from getText.
     */
    public Spanned getTextForUI() {
        return Utils.fromHtml(text);
    }

    public GameQuestionModel setText(String text) {
        this.text = text;
        return this;
    }

    public Double getLat() {
        return lat;
    }

    public GameQuestionModel setLat(Double lat) {
        this.lat = lat;
        return this;
    }

    /**
     * Reads the lng field. setLon writes the same field.
     */
    public Double getLon() {
        return lng;
    }

    public GameQuestionModel setLon(Double lng) {
        this.lng = lng;
        return this;
    }

    public Boolean getShowFinishedTrack() {
        return showFinishedTrack;
    }

    public GameQuestionModel setShowFinishedTrack(Boolean showFinishedTrack) {
        this.showFinishedTrack = showFinishedTrack;
        return this;
    }

    public Boolean getShowTaskTrack() {
        return showTaskTrack;
    }

    public GameQuestionModel setShowTaskTrack(Boolean showTaskTrack) {
        this.showTaskTrack = showTaskTrack;
        return this;
    }

    public Boolean getShowTaskMarker() {
        return showTaskMarker;
    }

    public GameQuestionModel setShowTaskMarker(Boolean showTaskMarker) {
        this.showTaskMarker = showTaskMarker;
        return this;
    }

    public Boolean getShowLeftTaskDistance() {
        return showLeftTaskDistance;
    }

    public GameQuestionModel setShowLeftTaskDistance(Boolean showLeftTaskDistance) {
        this.showLeftTaskDistance = showLeftTaskDistance;
        return this;
    }

    public String getTrack() {
        return track;
    }

    public GameQuestionModel setTrack(String track) {
        this.track = track;
        return this;
    }

    /**
     * Returns the radius stored by setRadius.
     */
    public Integer getRouteDestinationRadius() {
        return radius;
    }

    public GameQuestionModel setRadius(Integer radius) {
        this.radius = radius;
        return this;
    }

    public String getQuestionType() {
        return questionType;
    }

    public GameQuestionModel setQuestionType(String questionType) {
        this.questionType = questionType;
        return this;
    }

    public Boolean getShowFullPhoto() {
        return showFullPhoto;
    }

    public GameQuestionModel setShowFullPhoto(Boolean showFullPhoto) {
        this.showFullPhoto = showFullPhoto;
        return this;
    }

    public String getAnswerType() {
        return answerType;
    }

    public GameQuestionModel setAnswerType(String answerType) {
        this.answerType = answerType;
        return this;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * The photo lists are rebuilt only when the answer type is already "foto". With any other
     * type, options is stored and any earlier photo lists stay unchanged. For example, with
     * answerType "foto" and options ["12", "7"], photoOptions becomes [12, 7] and
     * photoOptionsMedia becomes [byId(12), byId(7)], one database lookup each.
     */
    public GameQuestionModel setOptions(ArrayList<String> options) {
        this.options = options;
        if (getAnswerType() != null &&
                getAnswerType().equals(ANSWER_TYPE_PHOTO)
                ) {

            ArrayList<MediaModel> mediaList = new ArrayList<>();
            ArrayList<Integer> photoOptions = new ArrayList<>();
            // Keeps the options' order, so position i in photoOptions and photoOptionsMedia
            // matches position i in options. A non-numeric string makes Integer.valueOf throw
            // after options has already been replaced.
            for (String id : options) {
                Integer intId = Integer.valueOf(id);
                photoOptions.add(intId);
                mediaList.add(MediaModel.byId(intId));
            }

            setPhotoOptions(photoOptions);
            setPhotoOptionsMedia(mediaList);

        }
        return this;
    }

    public Integer getCorrectOption() {
        return correctOption;
    }

    public GameQuestionModel setCorrectOption(Integer correctOption) {
        this.correctOption = correctOption;
        return this;
    }

    public String getCorrectQrValue() {
        return correctQrValue;
    }

    public GameQuestionModel setCorrectQrValue(String correctQrValue) {
        this.correctQrValue = correctQrValue;
        return this;
    }

    public String getAppendixText() {
        return appendixText;
    }

    public GameQuestionModel setAppendixText(String appendixText) {
        this.appendixText = appendixText;
        return this;
    }

    public Integer getPhotoResID() {
        return photoResID;
    }

    public GameQuestionModel setPhotoResID(Integer photoResID) {
        this.photoResID = photoResID;
        return this;
    }

    public Integer getAudioResID() {
        return audioResID;
    }

    public GameQuestionModel setAudioResID(Integer audioResID) {
        this.audioResID = audioResID;
        return this;
    }

    /**
     * Looks the media up on first use and caches it. A lookup that returns null is retried on the
     * next call. Calling setPhotoResID after the media is cached does not refresh it.
     */
    public MediaModel getPhotoMedia() {
        if (photoMedia == null && photoResID > 0) {
            photoMedia = MediaModel.byId(photoResID);
        }
        return photoMedia;
    }

    /**
     * Same lazy lookup and cache as getPhotoMedia, using audioResID.
     */
    public MediaModel getAudioMedia() {
        if (audioMedia == null && audioResID > 0) {
            audioMedia = MediaModel.byId(audioResID);
        }
        return audioMedia;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> list = new ArrayList<>();
        list.add(getAudioMedia());
        list.add(getPhotoMedia());
        list.addAll(getPhotoOptionsMedia());
        list.add(getHelp().getPhotoMedia());
        return list;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        List<MediaModel> list = getBelongingMedia();
        if (getHelp().getPoiId() > 0) {
            PoiModel2 poi = new PoiDao().get(getHelp().getPoiId());
            if (poi != null) {
                list.addAll(poi.getAllMedia());
            }
        }
        return list;
    }

    public GameHelpModel getHelp() {
        return helpModel;
    }

    public GameQuestionModel setHelpModel(GameHelpModel taskHelpModel) {
        this.helpModel = taskHelpModel;
        return this;
    }

    /**
     * Built once from lat and lon on the first call. Later setLat or setLon calls do not change
     * the cached value.
     */
    public LatLng getRouteDestinationLatLng() {
        if (mapboxDestinationLatLng == null) {
            mapboxDestinationLatLng = new LatLng(getLat(), getLon());
        }
        return mapboxDestinationLatLng;
    }

    static String[] selectColumns = {};

}
