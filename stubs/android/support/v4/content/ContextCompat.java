// Stand-in for the old support library's android.support.v4.content.ContextCompat, which is not on
// the class path; the served mapbox-android-core PermissionsManager calls it.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
