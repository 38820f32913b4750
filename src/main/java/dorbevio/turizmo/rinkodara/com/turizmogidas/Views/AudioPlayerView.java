/*
 * Inflates the view_audio_player layout into a horizontal, vertically centred bar and hands out
 * its play button and seek bar so outside code can attach listeners. setPlaying swaps the button's
 * icon and spoken description, and setProgress moves the bar and rewrites the time label through
 * formatTime.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.Locale;

/**
 * Audio player bar: play/pause button, progress bar and "position / duration" time text. It only
 * shows state; AudioController drives it and listens to its controls.
 */
public class AudioPlayerView extends LinearLayout {
    private static final String TAG = AudioPlayerView.class.getSimpleName();

    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;

    public AudioPlayerView(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so the children exist whichever way the view is created;
     * the lookups below need the inflate to come first.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_audio_player, this, true);
        playButton = findViewById(R.id.audio_play_button);
        seekBar = findViewById(R.id.audio_seek_bar);
        timeText = findViewById(R.id.audio_time_text);
        // Starts the bar empty with the label "0:00 / 0:00" until real progress arrives.
        setProgress(0, 0);
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Shows the pause icon while playing, the play icon otherwise.
     */
    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playButton.setContentDescription(getContext().getString(
                playing ? R.string.audio_pause_description : R.string.audio_play_description));
    }

    /**
     * @param positionMs current position
     * @param durationMs total length, 0 while unknown
     */
    public void setProgress(int positionMs, int durationMs) {
        // The max is set before the progress because the bar caps progress at its current max.
        // Negative values are clamped to 0 here, while the label gets the raw values and
        // formatTime clamps them itself.
        seekBar.setMax(Math.max(durationMs, 0));
        seekBar.setProgress(Math.max(positionMs, 0));
        setTimeText(positionMs, durationMs);
    }

    public void setTimeText(int positionMs, int durationMs) {
        timeText.setText(formatTime(positionMs) + " / " + formatTime(durationMs));
    }

    /**
     * Milliseconds as m:ss, e.g. 75000 gives "1:15".
     */
    public static String formatTime(int ms) {
        // Integer division drops leftover milliseconds, so 75999 still gives "1:15". Minutes do
        // not roll into hours, so 3600000 gives "60:00".
        int totalSeconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
