package dorbevio.turizmo.rinkodara.com.turizmogidas;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as each test starts it (robolectric.properties): a test is a new process, so the
 * process-wide singletons (static fields of a class's own type) of the app and of the stand-ins
 * are dropped before App starts.
 */
public class TestApp extends App {

    private static final String[] SINGLETONS = {
            "dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager",
            "dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager",
            "dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper",
            "dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager",
            "com.mapbox.mapboxsdk.offline.OfflineManager",
            "com.google.firebase.firestore.FirebaseFirestore",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.facebook.AccessToken",
            "com.facebook.login.LoginManager",
    };

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == field.getDeclaringClass()) {
                        field.setAccessible(true);
                        if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                            ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
                        }
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
