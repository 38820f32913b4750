package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;

/**
 * The program's start (README): brings up the API stand-in, launches the launcher activity with
 * Robolectric as the host, does the host's part (services, the next activities, the splash delay,
 * a tap on the language given by -Dstart.lang, "en" by default) and prints each screen. Then it
 * starts the app a second time, as a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer api = Host.startApiServer();
        try {
            run();
            System.out.println("-- later start");
            run();
        } finally {
            api.stop();
        }
    }

    private static void run() throws Exception {
        Activity screen = Host.launch();
        Host.print(screen);
        for (int step = 0; step < 8; step++) {
            Intent next;
            if (screen instanceof LanguageSelectActivity) {
                screen = Host.chooseLanguage(screen, System.getProperty("start.lang", "en"));
            } else {
                Host.runServices();
                Host.idle(3500);
                next = Host.nextActivity();
                screen = next == null ? null : Host.start(next);
            }
            if (screen == null) {
                break;
            }
            Host.print(screen);
        }
    }
}
