package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import androidx.annotation.NonNull;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Outcome of one unlock attempt: either the date the unlock is valid until, or the error whose
 * message is shown to the user.
 */
public class UnlockRouteOrPoiResultForUI {
    private static final String TAG = UnlockRouteOrPoiResultForUI.class.getSimpleName();

    private final Date unlockedUntil;
    private final Exception error;

    private UnlockRouteOrPoiResultForUI(Date unlockedUntil, Exception error) {
        this.unlockedUntil = unlockedUntil;
        this.error = error;
    }

    public static UnlockRouteOrPoiResultForUI success(@NonNull Date unlockedUntil) {
        return new UnlockRouteOrPoiResultForUI(unlockedUntil, null);
    }

    /**
     * @param message text for the user
     */
    public static UnlockRouteOrPoiResultForUI failure(String message) {
        return new UnlockRouteOrPoiResultForUI(null, new Exception(message));
    }

    /**
     * Calls exactly one of the two: onSuccess with the expiry date, or onError with the error.
     */
    public void handle(Function1<? super Date, Unit> onSuccess, Function1<? super Exception, Unit> onError) {
        if (error == null) {
            onSuccess.invoke(unlockedUntil);
        } else {
            onError.invoke(error);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return error == null ? "Unlocked until " + unlockedUntil : "Unlock failed: " + error.getMessage();
    }
}
