package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error block of an API answer ({"code":403,"message":"..."}), or an error made by the client
 * itself when the server could not be reached or its answer could not be read.
 */
public class ErrorModel {
    private static final String TAG = ErrorModel.class.getSimpleName();

    /**
     * Codes made by the client; the server's own codes are HTTP-like (400, 403, 404, 500).
     */
    public static final int CODE_NETWORK = 1;
    public static final int CODE_BAD_RESPONSE = 2;
    public static final int CODE_SAVE_FAILED = 3;

    @SerializedName("code")
    @Expose
    public int code;
    @SerializedName("message")
    @Expose
    public String message;

    /**
     * Function the error belongs to; set by the client, not sent by the server.
     */
    public transient String function;

    public ErrorModel() {
    }

    public ErrorModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getHumanMessage() {
        if (message == null || message.isEmpty()) return "Error " + code;
        return message;
    }

    public void printError(String tag) {
        Log.e(tag, "API error [" + function + "] code=" + code + ", message=" + message);
    }

    @Override
    public String toString() {
        return "ErrorModel{code=" + code + ", message=" + message + ", function=" + function + "}";
    }
}
