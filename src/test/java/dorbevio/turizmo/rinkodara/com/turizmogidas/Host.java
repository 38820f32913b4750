package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: starts the activities and services the app asks for,
 * lets time pass on the main looper, and reads what a screen shows.
 */
public final class Host {

    private Host() {
    }

    /** Starts the API stand-in on a free loopback port and points the app at it. */
    public static ApiServer startApiServer() throws IOException {
        ApiServer api = ApiServer.start(0);
        System.setProperty(BaseRequest.PROPERTY_API_URL, api.getApiUrl());
        return api;
    }

    /**
     * A first run: splash, language screen, a tap on the given language, the data download;
     * returns the screen that opens then (Home), or null.
     */
    public static Activity firstRun(String lang) throws Exception {
        launch();
        idle(3500);
        Activity languages = start(nextActivity());
        return chooseLanguage(languages, lang);
    }

    /** Taps a language on the language screen, runs the data download and opens what follows. */
    public static Activity chooseLanguage(Activity languages, String lang) throws Exception {
        View row = languages.getWindow().getDecorView().findViewWithTag(lang);
        row.performClick();
        idle(0);
        runServices();
        idle(0);
        Intent next = nextActivity();
        return next == null ? null : start(next);
    }

    /** Launches the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<?> cls = Class.forName(found.get(0).activityInfo.name);
        current = null;
        return start(main.setClassName(RuntimeEnvironment.getApplication(), cls.getName()));
    }

    private static org.robolectric.android.controller.ActivityController<? extends Activity> current;

    /** Creates, starts and resumes the activity an intent names; the one in front goes to the back. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null && !current.get().isFinishing() && !current.get().isDestroyed()) {
            current.pause().stop();
        }
        current = Robolectric.buildActivity(cls, intent).setup();
        idle(0);
        return current.get();
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on other threads posts back to it). */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(0);
        }
        return condition.getAsBoolean();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs every service the app asked to start (an IntentService handles its intent here). */
    @SuppressWarnings("unchecked")
    public static int runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int count = 0;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
            idle(0);
            count++;
        }
        return count;
    }

    /** The texts of the visible text views of a screen, in view-tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints what a screen shows. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }
}
