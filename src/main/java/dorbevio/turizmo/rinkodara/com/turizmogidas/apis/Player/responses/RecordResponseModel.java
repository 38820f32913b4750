package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of an audio player's record answer: the languages a record is available in
 * ({"files":[{"lang":"lt"},{"lang":"en"}]}). MediaModel.Builder.addFile turns it into files
 * without URLs.
 */
public class RecordResponseModel {
    @SerializedName("files")
    @Expose
    private List<Lang> files = new ArrayList<>();

    public List<Lang> getFiles() {
        return files;
    }

    public static class Lang {
        @SerializedName("lang")
        @Expose
        public String lang;
    }
}
