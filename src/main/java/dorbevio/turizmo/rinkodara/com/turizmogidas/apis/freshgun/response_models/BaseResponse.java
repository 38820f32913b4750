package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API answer (see BaseRequest for the protocol). "data" stays raw JSON; the
 * caller parses it into the model of the function it called.
 */
public class BaseResponse {
    public static final String STATUS_OK = "ok";
    public static final String STATUS_UP_TO_DATE = "up_to_date";
    public static final String STATUS_ERROR = "error";

    @SerializedName("status")
    @Expose
    public String status;
    /**
     * Server data timestamp in seconds.
     */
    @SerializedName("updated")
    @Expose
    public Long updated;
    @SerializedName("error")
    @Expose
    public ErrorModel error;
    @SerializedName("data")
    @Expose
    public JsonElement data;
    /**
     * Filled by create_session.
     */
    @SerializedName("user_id")
    @Expose
    public String user_id;
    @SerializedName("session_id")
    @Expose
    public String session_id;

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }

    public boolean isUpToDate() {
        return STATUS_UP_TO_DATE.equals(status);
    }

    public boolean isError() {
        return !isOk() && !isUpToDate();
    }
}
