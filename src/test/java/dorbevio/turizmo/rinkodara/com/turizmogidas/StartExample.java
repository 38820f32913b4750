package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): launches the launcher activity with Robolectric as the host,
 * does the host's part (services, the next activities, the splash delay) and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        Host.print(screen);
        for (int step = 0; step < 8; step++) {
            Host.runServices();
            Host.idle(3500);
            Host.runServices();
            Intent next = Host.nextActivity();
            if (next == null) {
                break;
            }
            screen = Host.start(next);
            Host.print(screen);
        }
    }
}
