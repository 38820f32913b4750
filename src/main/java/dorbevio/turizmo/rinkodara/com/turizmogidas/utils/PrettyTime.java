package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.math.BigDecimal;

/**
 * A route's duration (whole minutes, the API's "time") as short text: "45 min", "2 h 10 min", or
 * with setRoundToHalf(true) an hour or more in half hours: "2 h", "1.5 h".
 */
public class PrettyTime {
    private static final String TAG = PrettyTime.class.getSimpleName();

    private boolean roundToHalf = false;

    public void setRoundToHalf(boolean roundToHalf) {
        this.roundToHalf = roundToHalf;
    }

    public String getDurationString(int minutes) {
        Context context = Utils.getContext();
        if (minutes < 60) {
            return context.getString(R.string.core_duration_minutes, minutes);
        }
        if (roundToHalf) {
            double hours = Utils.roundToHalf(minutes / 60.0);
            String hoursText = BigDecimal.valueOf(hours).stripTrailingZeros().toPlainString();
            return context.getString(R.string.core_duration_hours, hoursText);
        }
        String text = context.getString(R.string.core_duration_hours, String.valueOf(minutes / 60));
        if (minutes % 60 > 0) {
            text += " " + context.getString(R.string.core_duration_minutes, minutes % 60);
        }
        return text;
    }
}
