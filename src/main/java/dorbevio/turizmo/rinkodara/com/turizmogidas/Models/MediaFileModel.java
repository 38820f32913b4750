package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.net.Uri;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;

/**
 * One language file of a media item: the server URL, the local copy's path once it is cached, and
 * the language tag of the file.
 */
public class MediaFileModel {
    private static final String TAG = MediaFileModel.class.getSimpleName();

    private int mediaId;
    private String externalUrl;
    private String localPath;
    private String lang;

    public MediaFileModel(String externalUrl, String localPath, String lang) {
        this.externalUrl = externalUrl;
        this.localPath = localPath;
        this.lang = lang;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLang() {
        return lang;
    }

    /**
     * True when the local path names a file that exists.
     */
    public boolean isLocalFile() {
        return !Utils.isEmpty(localPath) && new File(localPath).exists();
    }

    /**
     * The local copy when it exists, otherwise the server URL.
     */
    public String getAnyUrl() {
        if (isLocalFile()) return localPath;
        return externalUrl;
    }

    /**
     * The media type read from the file extension of the URL (or of the local path), 0 when it
     * is not known. For example ".../track.gpx" gives MediaModel.TYPE_GPX.
     */
    public int getType() {
        String ext = getExtension();
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "webp":
                return MediaModel.TYPE_FOTO;
            case "mp4":
            case "webm":
            case "3gp":
            case "mkv":
                return MediaModel.TYPE_VIDEO;
            case MediaModel.EXTENSION_GPX:
                return MediaModel.TYPE_GPX;
            case MediaModel.EXTENSION_MP3:
            case "m4a":
            case "ogg":
            case "wav":
            case "aac":
                return MediaModel.TYPE_AUDIO;
            default:
                return 0;
        }
    }

    /**
     * Lower-case extension of the URL's path (or of the local path when there is no URL), "" when
     * there is none.
     */
    public String getExtension() {
        String path = null;
        if (!Utils.isEmpty(externalUrl)) {
            path = Uri.parse(externalUrl).getLastPathSegment();
        }
        if (path == null && !Utils.isEmpty(localPath)) {
            path = new File(localPath).getName();
        }
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) return "";
        return path.substring(dot + 1).toLowerCase();
    }

    /**
     * The file name of the local copy: the existing local file's name, otherwise one made from the
     * media id, the language and the URL's extension, e.g. "media_12_lt.mp3".
     */
    public String getLocalFileName() {
        if (isLocalFile()) {
            return new File(localPath).getName();
        }
        String name = "media_" + mediaId + "_" + Utils.stringToSafeFilename(String.valueOf(lang), 10);
        String ext = getExtension();
        if (!ext.isEmpty()) name += "." + ext;
        Log.d(TAG, "getLocalFileName(): " + name);
        return name;
    }
}
