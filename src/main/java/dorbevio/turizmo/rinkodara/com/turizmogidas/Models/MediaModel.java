/*
 * Represents one media item, such as a photo, video, GPX track or audio, made of one or more
 * per-language files. Instances come from the Builder, which stamps the media ID onto every file
 * in build(). They can also come from byId, which reads them through MediaDao, or from
 * fromFreshgunApi. A non-zero cache timestamp records that the files were cached. Language lookups
 * return the first matching file, and a null language means the first file. The files' local
 * copies can be packed into multipart parts for upload.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.RecordResponseModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PoiResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MediaModel extends MyObject {

    public static final String EXTENSION_MP3 = "mp3";
    public static final String EXTENSION_GPX = "gpx";
    /**
     * Read once, when the class loads, from the app context, so that context must be available by
     * then.
     */
    private static final String ACTIVE_LANG = LocaleHelper.getLanguage(App.getAppContext());

    private static final String TAG = MediaModel.class.getSimpleName();

    /**
     * Type codes. Zero means unset, in which case getType falls back to the files' types.
     */
    public static final int TYPE_FOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GPX = 3;
    public static final int TYPE_AUDIO = 4;

    /**
     * Operation codes for setCached. Any other value leaves the timestamp unchanged.
     */
    public static final int CACHE_NOW = 1;
    public static final int CACHE_REMOVE = 2;

    public static final int ERROR_NO_INTERNET = 1;
    public static final int ERROR_NO_PERMISSIONS = 2;
    public static final int ERROR_NULL = 3;
    public static final int ERROR_OTHER = 4;

    private int mediaId;
    /**
     * Zero means not cached. isCached tests for a value greater than zero.
     */
    private long cacheTimestamp;
    private boolean is360;
    private List<MediaFileModel> files = new ArrayList<>();
    private int type;
    private static boolean permissionsBuilt;

    /**
     * The files list is stored without copying. A Builder that keeps adding files after build()
     * therefore changes this model's files.
     */
    private MediaModel(int id, long cacheTimestamp, boolean is360, final List<MediaFileModel> files, int type) {
        this.mediaId = id;
        this.cacheTimestamp = cacheTimestamp;
        this.is360 = is360;
        this.files = files;
        this.type = type;
    }

    @Deprecated
    public static MediaModel byId(int id) {
        MediaDao mediaDao = new MediaDao();
        return mediaDao.get(id);
    }

    public void debug(String tag) {
        Log.d(tag, "--------------------------");
        Log.d(tag, "debug() mediaId: " + getId());
        Log.d(tag, "total files: " + getFiles().size());
        for (MediaFileModel fm : getFiles()) {
            Log.d(tag, "* [" + fm.getLang() + "]: " + fm.getExternalUrl());
        }
        Log.d(tag, "--------------------------");
    }

    @Override
    public int getId() {
        return mediaId;
    }

    public long getCacheTimestamp() {
        return cacheTimestamp;
    }

    public boolean isCached() {
        return cacheTimestamp > 0;
    }

    public boolean is360() {
        return is360;
    }

    public int getType() {
        // if no type was set, take it from the files
        if (type > 0) return type;
        // Scans every file, so the last file with a positive type wins. The result is stored, so
        // later calls skip the scan. For example, files with types 0 and 4 give 4.
        for (MediaFileModel fm : getFiles()) {
            if (fm.getType() > 0) {
                type = fm.getType();
            }
        }
        return type;
    }

    /**
     * Sets the current timestamp as last caching time (that indicates that files have been cached),
     * or clears it.
     */
    public void setCached(int operation) {
        if (operation == CACHE_NOW) {
            // Wall-clock milliseconds. Any positive value makes isCached true.
            cacheTimestamp = System.currentTimeMillis();
        }
        else if (operation == CACHE_REMOVE) {
            cacheTimestamp = 0;
        }
    }

    public List<MediaFileModel> getFiles() {
        return files;
    }

    public MediaFileModel getFile() {
        return getFile(null);
    }

    /**
     * Returns the first file whose language equals lang, or the first file of all when lang is
     * null. Returns null when nothing matches or the list is empty. For example, with files [lt,
     * en], getFile("en") returns the second file and getFile(null) returns the first. Logs on
     * every call.
     */
    public MediaFileModel getFile(String lang) {
        Log.d(TAG, "getFile(" + lang + ")");
        for (MediaFileModel file : files) {
            if (file.getLang().equals(lang) || lang == null) {
                return file;
            }
        }
        return null;
    }

    public String getExternalUrl(String lang) {
        // Calls getFile twice, so the list is scanned and logged twice.
        return getFile(lang) == null ? null : getFile(lang).getExternalUrl();
    }

    public String getExternalUrl() {
        return getExternalUrl(null);
    }

    public String getAnyUrl() {
        final MediaFileModel file = getFile();
        return file == null ? null : file.getAnyUrl();
    }

    /**
     * Logs an error and returns null while the cache timestamp is zero. Otherwise it returns the
     * first file's local path.
     */
    public String getLocalPath() {
        if (!isCached()) {
            Log.e(TAG, "File not cached before accessing local path");
            return null;
        }
        return getFile().getLocalPath();
    }

    public List<MultipartBody.Part> getFilesMultipartParts() {
        Log.d(TAG, "getAudioMultipartParts()");
        List<MultipartBody.Part> result = new ArrayList<>();
        for (MediaFileModel file : getFiles()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("audio/*"), new File(file.getLocalPath()));
            result.add(MultipartBody.Part.createFormData(file.getLang(), file.getLocalFileName(), requestBody));
        }
        return result;
    }

    public static class Builder {
        private boolean is360 = false;
        private List<MediaFileModel> files = new ArrayList<>();
        /**
         * Zero leaves the type unset, so getType derives it from the files.
         */
        private int type = 0;
        private int mediaId = 0;
        private long cachedTimestamp = 0;
        /**
         * Language tag given to files added without an explicit language.
         */
        private static final String LANG_ANY = "any";

        public Builder() {

        }

        public Builder setId(int id) {
            this.mediaId = id;
            return this;
        }

        public Builder setIs360(boolean is360) {
            this.is360 = is360;
            return this;
        }

        public Builder setCachedTimestamp(long cachedTimestamp) {
            this.cachedTimestamp = cachedTimestamp;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder addFile(final String externalUrl) {
            // URLs that Utils.isEmpty rejects are skipped silently, so no file is added for them.
            if (!Utils.isEmpty(externalUrl)) {
                files.add(new MediaFileModel(externalUrl, null, LANG_ANY));
            }
            return this;
        }

        public Builder addFile(final String externalUrl, final String localPath) {
            if (!Utils.isEmpty(externalUrl)) {
                files.add(new MediaFileModel(externalUrl, localPath, LANG_ANY));
            }
            return this;
        }

        public Builder addFile(RecordResponseModel response) {
            // only the available languages are added, without urls
            for (RecordResponseModel.Lang language : response.getFiles()) {
                // Each entry yields a file whose URL and local path are null, carrying only its
                // language.
                files.add(new MediaFileModel(null, null, language.lang));
            }
            return this;
        }

        public Builder addFileForLang(String externalUrl, String localPath, final String lang) {
            // Unlike addFile, this does not check the URL, so a file is added even when the URL is
            // empty.
            files.add(new MediaFileModel(externalUrl, localPath, lang));
            return this;
        }

        public Builder addFiles(List<MediaFileModel> files) {
            this.files.addAll(files);
            return this;
        }

        public MediaModel build() {
            // Stamps the builder's current ID on every file, including files passed in through
            // addFiles. The builder then hands its own list to the new model.
            for (MediaFileModel mf : files) {
                mf.setMediaId(mediaId);
            }
            return new MediaModel(mediaId, cachedTimestamp, is360, files, type);
        }

    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        return null;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return null;
    }

    /**
     * Keeps the list's order and any duplicates. The list must not be null.
     */
    public static ArrayList<Integer> toIntList(List<MediaModel> list) {
        ArrayList<Integer> result = new ArrayList<>();
        for (MediaModel m : list) {
            result.add(m.getId());
        }
        return result;
    }

    /**
     * Returns null for null input, for an empty list, or when no entry has a URL. Otherwise every
     * entry becomes a file, including entries with an empty URL. For example, [lt with a URL, en
     * with an empty URL] gives a model with two files, and its ID stays 0.
     */
    public static MediaModel fromFreshgunApi(List<PoiResponse.AudioEntry> audioResult) {
        if (audioResult == null) return null;
        boolean hasUrl = false;
        Builder mediaModelBuilder = new MediaModel.Builder();
        for (PoiResponse.AudioEntry audio : audioResult) {
            if (!Utils.isEmpty(audio.url)) hasUrl = true;
            mediaModelBuilder.addFileForLang(audio.url, null, audio.lang);
        }
        return hasUrl ? mediaModelBuilder.build() : null;
    }

}
