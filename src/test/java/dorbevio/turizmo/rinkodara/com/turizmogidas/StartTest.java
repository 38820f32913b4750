/*
 * Checks a first run: the launched activity must be the splash screen, which asks for no next
 * activity after Host.idle(1000). After a further 2500 it must ask for LanguageSelectActivity,
 * marked as coming from the launch screen. Once started, that activity must show both "Lietuvių"
 * and "English".
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.SplashScreenActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromSplashToLanguageScreen() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashScreenActivity);

        Host.idle(1000);
        assertNull("the splash waits its delay", Host.nextActivity());
        // This makes 3500 in all, the same wait StartExample idles before it asks for each next
        // activity.
        Host.idle(2500);
        Intent next = Host.nextActivity();
        assertEquals(LanguageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromLaunchScreen", false));

        Activity languages = Host.start(next);
        assertTrue(Host.texts(languages).containsAll(java.util.Arrays.asList("Lietuvių", "English")));
    }
}
