package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Keeps the routes the user has unlocked, each with the moment its unlock expires, in
 * SharedPreferences. Only routes that support locking can be locked: a route without a price
 * and a purchase link is free, so it always counts as unlocked.
 */
public class UnlockedRoutesRepo {
    private static final String TAG = UnlockedRoutesRepo.class.getSimpleName();

    private static final String PREFS_NAME = "unlocked_routes";
    private static final String KEY_PREFIX = "route_expiration_";

    private final SharedPreferences prefs;

    public UnlockedRoutesRepo(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True for a route sold with unlock codes: it has a price above zero and a purchase link.
     */
    public boolean isSupportLocking(RouteModel route) {
        return route != null
                && route.price != null
                && route.price.getAmount().compareTo(BigDecimal.ZERO) > 0
                && route.purchaseCartLink != null;
    }

    /**
     * True for a route that does not support locking, or whose recorded unlock has not expired.
     */
    public boolean isUnlocked(RouteModel route) {
        if (!isSupportLocking(route)) return true;
        Calendar expiration = expirationDateOfUnlockedRoute(route.getId());
        return expiration != null && Calendar.getInstance().before(expiration);
    }

    /**
     * When the recorded unlock of this route expires (or expired); null when none is recorded.
     */
    public Calendar expirationDateOfUnlockedRoute(int routeId) {
        String key = KEY_PREFIX + routeId;
        if (!prefs.contains(key)) return null;
        Calendar expiration = Calendar.getInstance();
        expiration.setTimeInMillis(prefs.getLong(key, 0));
        return expiration;
    }

    /**
     * Records an unlock of the route, valid until the given moment; replaces an earlier one.
     */
    public void saveUnlockedRoute(int routeId, Calendar expirationDate) {
        Log.d(TAG, "saveUnlockedRoute(" + routeId + ") until " + expirationDate.getTime());
        prefs.edit().putLong(KEY_PREFIX + routeId, expirationDate.getTimeInMillis()).apply();
    }
}
