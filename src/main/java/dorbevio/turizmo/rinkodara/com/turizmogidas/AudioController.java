package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;

/**
 * Plays one audio file in an AudioPlayerView through a MediaPlayer. The file is played from its
 * local copy when it has been cached, otherwise streamed from its URL. The player view is hidden
 * until a file is loaded and again after removeAudioPlayer.
 */
public class AudioController {
    private static final String TAG = AudioController.class.getSimpleName();
    private static final int PROGRESS_UPDATE_MS = 500;

    private final AudioPlayerView playerView;
    private final String logTag;

    private MediaPlayer mediaPlayer;
    private MediaFileModel loadedFile;
    private String loadedSource;
    private boolean prepared = false;
    private boolean playWhenPrepared = false;
    private boolean userSeeking = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    /**
     * @param tag names the screen in the log, e.g. "PoiDetail"
     */
    public AudioController(Activity activity, AudioPlayerView playerView, String tag) {
        this.playerView = playerView;
        this.logTag = TAG + "/" + tag;
        Log.d(logTag, "AudioController()");
        // The volume keys of this screen set the media volume the guide plays at.
        if (activity != null) activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        playerView.setVisibility(View.GONE);
        playerView.getPlayButton().setOnClickListener(v -> togglePlay());
        playerView.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    playerView.setTimeText(progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                if (mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
                updateProgress();
            }
        });
    }

    /**
     * Loads the file into the player and shows it. The same file already loaded is kept as it is
     * (position and play state), so this can be called on every resume. A null file removes the
     * player.
     *
     * @param autoplay start playing as soon as the file is ready
     */
    public void loadAudio(MediaFileModel file, boolean autoplay) {
        if (file == null) {
            Log.e(logTag, "loadAudio(): no file");
            removeAudioPlayer();
            return;
        }
        String source = getSource(file);
        Log.d(logTag, "loadAudio(" + source + ", autoplay=" + autoplay + ")");
        if (Utils.isEmpty(source)) {
            Log.e(logTag, "loadAudio(): file has neither a local copy nor a URL");
            removeAudioPlayer();
            return;
        }
        if (mediaPlayer != null && source.equals(loadedSource)) {
            playerView.setVisibility(View.VISIBLE);
            updateViews();
            return;
        }

        releasePlayer();
        loadedFile = file;
        loadedSource = source;
        playWhenPrepared = autoplay;
        playerView.setVisibility(View.VISIBLE);
        playerView.setProgress(0, 0);
        playerView.setPlaying(autoplay);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setOnPreparedListener(mp -> {
            Log.d(logTag, "onPrepared(), duration: " + mp.getDuration());
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
            }
            updateViews();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            Log.d(logTag, "onCompletion()");
            mp.seekTo(0);
            updateViews();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(logTag, "MediaPlayer error: " + what + ", " + extra);
            // The player is unusable after an error; the next play tap loads the file again.
            releasePlayer();
            updateViews();
            return true;
        });
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(logTag, "loadAudio(): could not open " + source + ": " + e);
            removeAudioPlayer();
        }
    }

    /**
     * The cached local file when it exists, otherwise the external URL.
     */
    private String getSource(MediaFileModel file) {
        String localPath = file.getLocalPath();
        if (!Utils.isEmpty(localPath) && new File(localPath).exists()) {
            return localPath;
        }
        return file.getExternalUrl();
    }

    private void togglePlay() {
        if (mediaPlayer == null) {
            // Released after an error: load the same file again and play it.
            if (loadedFile != null) {
                loadAudio(loadedFile, true);
            }
            return;
        }
        if (!prepared) {
            playWhenPrepared = !playWhenPrepared;
            playerView.setPlaying(playWhenPrepared);
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updateViews();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void updateViews() {
        playerView.setPlaying(isPlaying() || (mediaPlayer != null && !prepared && playWhenPrepared));
        updateProgress();
        handler.removeCallbacks(progressUpdater);
        if (isPlaying()) {
            handler.postDelayed(progressUpdater, PROGRESS_UPDATE_MS);
        }
    }

    private void updateProgress() {
        if (userSeeking) return;
        if (mediaPlayer != null && prepared) {
            playerView.setProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        } else {
            playerView.setProgress(0, 0);
        }
    }

    /**
     * Brings the player view up to date with the playback, which goes on while the screen is away.
     */
    public void onResume() {
        Log.d(logTag, "onResume()");
        updateViews();
    }

    /**
     * Stops playback and releases the player.
     */
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
        releasePlayer();
        loadedFile = null;
    }

    /**
     * Stops playback, releases the player and hides its view.
     */
    public void removeAudioPlayer() {
        Log.d(logTag, "removeAudioPlayer()");
        releasePlayer();
        loadedFile = null;
        playerView.setVisibility(View.GONE);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            try {
                if (prepared && mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(logTag, "releasePlayer(): " + e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
        loadedSource = null;
    }
}
