/*
 * A controller is built through Builder and keeps its media list, messages, activity and callbacks
 * for its whole life, so the dialogs' retries can call cache() again on the same instance. cache()
 * and cacheNow() follow the same path: isAllCached returns early, isCachingPossible checks network
 * and permission, and download() fetches each missing file through downloadFile and records the
 * result through MediaDao. cache() runs download on a new thread and posts the outcome to the main
 * looper, where onSuccess or onError runs; cacheNow() returns the code to its caller instead. The
 * media objects belong to the caller and are changed in place.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps local copies of media files. cache() downloads every file of the given media that has no
 * local copy yet into the app's files dir ("media/"), stores the local paths and the cached state
 * through MediaDao and then calls the success callback on the main thread with the same media,
 * now readable through getLocalPath(). Media that are all cached already go to the callback at
 * once, with no network. removeCache() deletes the local copies and marks the media not cached.
 * <p>
 * With displayErrorDialogs(activity), a missing network shows NoInternetDialog (its retry caches
 * again), a missing storage permission asks for it through the activity (a refusal calls the
 * refuse-permission callback) and a failed download shows the error message.
 */
public class CacheController {
    private static final String TAG = CacheController.class.getSimpleName();

    private static final String MEDIA_DIR = "media";
    /**
     * Created on first use by the synchronized getHttpClient and reused for every download by
     * every controller.
     */
    private static OkHttpClient httpClient;

    public interface SuccessListener {
        void onSuccess(List<MediaModel> result);
    }

    public interface RefusePermissionListener {
        void onRefused();
    }

    /**
     * The Builder's own list, filled from the caller's list or single item; null entries may be
     * present and every loop skips them. The media objects inside are the caller's, so
     * setLocalPath and setCached calls made here are visible to the caller, and the success
     * callback receives this same list.
     */
    private final List<MediaModel> mediaList;
    /**
     * String resource ids used only for toasts; the Builder defaults apply unless a setter
     * replaces them.
     */
    private final int errorMsg;
    private final int noInternetMsg;
    private final int noReadPermissionMsg;
    /**
     * Null unless displayErrorDialogs was called; onError treats null as "show nothing".
     */
    private final BaseActivity activity;
    private final SuccessListener successListener;
    private final RefusePermissionListener refusePermissionListener;

    private CacheController(Builder builder) {
        this.mediaList = builder.mediaList;
        this.errorMsg = builder.errorMsg;
        this.noInternetMsg = builder.noInternetMsg;
        this.noReadPermissionMsg = builder.noReadPermissionMsg;
        this.activity = builder.activity;
        this.successListener = builder.successListener;
        this.refusePermissionListener = builder.refusePermissionListener;
    }

    public static class Builder {
        private final List<MediaModel> mediaList = new ArrayList<>();
        private int errorMsg = R.string.error_download_unsuccesfull;
        private int noInternetMsg = R.string.error_no_internet_connection;
        private int noReadPermissionMsg = R.string.error_no_permission_read_storage;
        private BaseActivity activity;
        private SuccessListener successListener;
        private RefusePermissionListener refusePermissionListener;

        /**
         * A null list gives an empty controller, for which isAllCached returns true, so cache()
         * reports success at once.
         */
        public Builder(List<MediaModel> mediaList) {
            if (mediaList != null) this.mediaList.addAll(mediaList);
        }

        /**
         * A null media is stored as is and skipped later by every loop.
         */
        public Builder(MediaModel media) {
            this.mediaList.add(media);
        }

        public Builder setErrorMsg(int msgRes) {
            this.errorMsg = msgRes;
            return this;
        }

        public Builder setNoInternetMsg(int msgRes) {
            this.noInternetMsg = msgRes;
            return this;
        }

        public Builder setNoReadPermissionMsg(int msgRes) {
            this.noReadPermissionMsg = msgRes;
            return this;
        }

        public Builder displayErrorDialogs(BaseActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setSuccessCallback(SuccessListener listener) {
            this.successListener = listener;
            return this;
        }

        public Builder setRefusePermissionCallback(RefusePermissionListener listener) {
            this.refusePermissionListener = listener;
            return this;
        }

        public CacheController build() {
            return new CacheController(this);
        }
    }

    /**
     * @return 0 when caching can start, MediaModel.ERROR_NO_INTERNET without a network,
     * MediaModel.ERROR_NO_PERMISSIONS without the storage permission. As in
     * BaseActivity.openFileReadPermissionDialog, the permission is needed only before Android 10.
     */
    public static int isCachingPossible() {
        Context context = App.getAppContext();
        // Network is checked first, so with neither network nor permission the result is
        // ERROR_NO_INTERNET.
        if (!InternetState.isNetworkAvailable(context)) {
            return MediaModel.ERROR_NO_INTERNET;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return MediaModel.ERROR_NO_PERMISSIONS;
        }
        return 0;
    }

    /**
     * Downloads off the main thread; the callbacks and dialogs run on the main thread.
     */
    public void cache() {
        Log.d(TAG, "cache() media: " + mediaList.size());
        if (isAllCached()) {
            onSuccess();
            return;
        }
        int possible = isCachingPossible();
        // Any positive code counts as an error; 0 means caching may start.
        if (possible > 0) {
            onError(possible);
            return;
        }
        // The Handler is tied to the main looper rather than to the calling thread, so results
        // reach the main thread even when cache() is called from a background thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int error = download();
            // The error code is computed on the worker thread and carried into the posted lambda,
            // so callbacks and dialogs never touch the worker thread.
            mainHandler.post(() -> {
                if (error == 0) {
                    onSuccess();
                } else {
                    onError(error);
                }
            });
        }, "CacheController").start();
    }

    /**
     * Caches on the calling thread (not the main thread), with no callbacks or dialogs.
     *
     * @return 0 on success, else a MediaModel.ERROR_* code
     */
    public int cacheNow() {
        if (isAllCached()) return 0;
        int possible = isCachingPossible();
        if (possible > 0) return possible;
        return download();
    }

    public void removeCache() {
        Log.d(TAG, "removeCache() media: " + mediaList.size());
        MediaDao mediaDao = new MediaDao();
        for (MediaModel media : mediaList) {
            if (media == null) continue;
            // Each file's local path is cleared, including files that never had one. A failed
            // delete is only logged; the path is still cleared and the media is still marked.
            for (MediaFileModel file : media.getFiles()) {
                if (file.isLocalFile()) {
                    boolean deleted = new File(file.getLocalPath()).delete();
                    Log.d(TAG, "deleted " + file.getLocalPath() + ": " + deleted);
                }
                file.setLocalPath(null);
            }
            // Every non-null media is marked CACHE_REMOVE and written back, whether or not it had
            // any local files.
            media.setCached(MediaModel.CACHE_REMOVE);
            mediaDao.update(media);
        }
    }

    /**
     * A media counts as cached only when its flag is set and each file with an external URL also
     * has a local copy; files with no URL are ignored. Example: a flagged media with one URL file
     * that has a local copy and one file with an empty URL gives true. If that URL file loses its
     * local copy, the result is false and cache() downloads it again.
     */
    private boolean isAllCached() {
        for (MediaModel media : mediaList) {
            if (media == null) continue;
            if (!media.isCached()) return false;
            for (MediaFileModel file : media.getFiles()) {
                if (!Utils.isEmpty(file.getExternalUrl()) && !file.isLocalFile()) return false;
            }
        }
        return true;
    }

    /**
     * Downloads every file without a local copy and stores each media item as cached once all its
     * files are there.
     */
    private int download() {
        File dir = new File(App.getAppContext().getFilesDir(), MEDIA_DIR);
        // The directory is created only when missing; if it cannot be created, nothing is
        // downloaded and the media stay untouched.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return MediaModel.ERROR_OTHER;
        }
        MediaDao mediaDao = new MediaDao();
        for (MediaModel media : mediaList) {
            if (media == null) continue;
            boolean allFiles = true;
            boolean changed = false;
            for (MediaFileModel file : media.getFiles()) {
                // Files with no URL or with a local copy already are skipped, so a new run after a
                // partial failure fetches only what is still missing.
                if (Utils.isEmpty(file.getExternalUrl()) || file.isLocalFile()) continue;
                // The file name comes from getLocalFileName; downloadFile replaces any existing
                // file with that name.
                File target = new File(dir, file.getLocalFileName());
                try {
                    downloadFile(file.getExternalUrl(), target);
                    // The path is set only in memory here; it reaches the database through
                    // mediaDao.update below, and only if every file of this media succeeded.
                    file.setLocalPath(target.getAbsolutePath());
                    changed = true;
                } catch (IOException e) {
                    Log.e(TAG, "download failed " + file.getExternalUrl() + ": " + e.getMessage());
                    // The loop continues after a failure, so this media's later files are still
                    // attempted and get their paths set in memory.
                    allFiles = false;
                }
            }
            // Processing stops at the first media with a failed file. Example with three media
            // where the second fails: the first is already stored as CACHE_NOW, the second's
            // successful downloads are on disk but their paths exist only in memory, and the third
            // is never tried; the result is ERROR_OTHER.
            if (!allFiles) return MediaModel.ERROR_OTHER;
            // A media that was already flagged and needed no download is not written again.
            if (changed || !media.isCached()) {
                media.setCached(MediaModel.CACHE_NOW);
                mediaDao.update(media);
            }
        }
        return 0;
    }

    /**
     * Synchronized because the worker threads of several controllers can call it at once; without
     * the lock, two clients could be created.
     */
    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    private static void downloadFile(String url, File target) throws IOException {
        Log.d(TAG, "downloadFile(" + url + ") -> " + target);
        Request request = new Request.Builder().url(url).build();
        // The body is written to "<target>.part" and renamed only after it has been read
        // completely, so an interrupted transfer never sits under the target name. A leftover
        // .part file is overwritten by the next attempt.
        File partial = new File(target.getPath() + ".part");
        try (Response response = getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // Non-2xx answers and missing bodies become IOException, which download() counts as a
            // failed file.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                // Copies in 8 KiB chunks until read returns -1 at end of stream;
                // try-with-resources closes both streams before the rename below.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IllegalArgumentException e) {
            // okhttp refuses a malformed URL this way
            throw new IOException(e.getMessage());
        }
        // File.renameTo is not guaranteed to replace an existing file, so an older copy is deleted
        // first; if that delete fails, the download counts as failed.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!partial.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    /**
     * Passes the whole list, including media that were already cached and any null entries.
     */
    private void onSuccess() {
        if (successListener != null) successListener.onSuccess(mediaList);
    }

    private void onError(int errorCode) {
        Log.d(TAG, "onError(" + errorCode + ")");
        // Without an activity, network and download errors pass silently; only a permission error
        // reaches the refuse callback.
        if (activity == null) {
            if (errorCode == MediaModel.ERROR_NO_PERMISSIONS && refusePermissionListener != null) {
                refusePermissionListener.onRefused();
            }
            return;
        }
        switch (errorCode) {
            case MediaModel.ERROR_NO_INTERNET:
                // The dialog's retry action runs cache() again on this same controller, rechecking
                // everything; the other action only shows the no-internet message as a toast.
                NoInternetDialog.newInstance(noInternetMsg, this::cache, () ->
                        Toast.makeText(activity, noInternetMsg, Toast.LENGTH_LONG).show())
                        .show(activity.getFragmentManager(), "NoInternetDialog");
                break;
            case MediaModel.ERROR_NO_PERMISSIONS:
                // A grant restarts cache() from the top. A refusal shows the toast, then calls the
                // refuse callback if one is set.
                activity.openFileReadPermissionDialog(granted -> {
                    if (granted) {
                        cache();
                    } else {
                        Toast.makeText(activity, noReadPermissionMsg, Toast.LENGTH_LONG).show();
                        if (refusePermissionListener != null) refusePermissionListener.onRefused();
                    }
                });
                break;
            // Covers ERROR_OTHER from download() and any other code.
            default:
                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
