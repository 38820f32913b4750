package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a quiz task's question block, read when GameTaskResponse builds a
 * GameQuestionModel. type is one of GameQuestionModel.QUESTION_TYPE_*.
 */
public class GameQuestion {
    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("photo_url")
    @Expose
    public String photoUrl;
    @SerializedName("audio_url")
    @Expose
    public String audioUrl;
    @SerializedName("show_full_photo")
    @Expose
    public Boolean showFullPhoto;
}
