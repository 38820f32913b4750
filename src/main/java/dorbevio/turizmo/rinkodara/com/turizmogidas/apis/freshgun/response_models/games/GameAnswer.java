/*
 * Holds the answer part of a game task as read from JSON: the answer type, the correct option
 * number or QR value, an appendix text and the option strings, which GameTaskResponse maps onto a
 * GameQuestionModel.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GameAnswer {
    private static String TAG = "GameQuestion";

    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("correct_option")
    @Expose
    public Integer correctOption;
    @SerializedName("correct_qr_value")
    @Expose
    public String correctQRValue;
    @SerializedName("appendix_text")
    @Expose
    public String appendixText;
    @SerializedName("options")
    @Expose
    public ArrayList<String> options;

}
