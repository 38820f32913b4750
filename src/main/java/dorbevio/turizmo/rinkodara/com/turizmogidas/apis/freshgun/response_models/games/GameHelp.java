package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a task's help block: a text, a photo and a POI to look at. A missing poi_id
 * reads as 0, meaning no POI.
 */
public class GameHelp {
    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("photo_url")
    @Expose
    public String photoUrl;
    @SerializedName("poi_id")
    @Expose
    public int poiId;
}
