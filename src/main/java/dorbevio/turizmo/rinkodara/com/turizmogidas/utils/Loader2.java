package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-screen loading overlay (a spinner over a dimmed screen) laid over the activity's window,
 * so it needs no view of the layout and works before or without setContentView. It may be created
 * as a field initializer: views are made only when it is first shown.
 */
public class Loader2 {
    private static final String TAG = Loader2.class.getSimpleName();

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout overlay;
    private boolean displayed = false;
    private Runnable onDisplayAction;

    public Loader2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the overlay now.
     */
    public void display() {
        handler.removeCallbacks(delayedDisplay);
        show();
    }

    /**
     * Shows the overlay once the delay has passed (unless it is removed before).
     */
    public void displayDelayed(int delayMs) {
        handler.removeCallbacks(delayedDisplay);
        handler.postDelayed(delayedDisplay, delayMs);
    }

    /**
     * Runs the action once the overlay is displayed: at once when it already is, otherwise when a
     * pending displayDelayed shows it.
     */
    public void onDisplay(Runnable action) {
        if (displayed) {
            action.run();
        } else {
            onDisplayAction = action;
        }
    }

    /**
     * Hides the overlay and cancels a pending delayed display.
     */
    public void remove() {
        handler.removeCallbacks(delayedDisplay);
        onDisplayAction = null;
        displayed = false;
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private final Runnable delayedDisplay = this::show;

    private void show() {
        Log.d(TAG, "show()");
        if (!displayed) {
            if (overlay == null) {
                overlay = new FrameLayout(activity);
                overlay.setBackgroundColor(Color.argb(120, 0, 0, 0));
                // Swallows taps, so the screen below can't be used while loading.
                overlay.setClickable(true);
                ProgressBar progressBar = new ProgressBar(activity);
                progressBar.setIndeterminate(true);
                overlay.addView(progressBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            displayed = true;
        }
        if (onDisplayAction != null) {
            Runnable action = onDisplayAction;
            onDisplayAction = null;
            action.run();
        }
    }
}
