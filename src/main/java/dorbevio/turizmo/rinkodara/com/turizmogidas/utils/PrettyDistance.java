package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.text.Html;

import java.math.BigDecimal;

/**
 * Distance in metres as short text: "350 m", "1.2 km". Numbers keep two significant digits. With
 * setNumberTag the number is wrapped in HTML tags (e.g. bold).
 */
public class PrettyDistance {
    private static final String TAG = PrettyDistance.class.getSimpleName();
    private static final int SIGNIFICANT_DIGITS = 2;

    private String numberTagOpen = "";
    private String numberTagClose = "";

    /**
     * Tags put around the number, e.g. "&lt;strong&gt;", "&lt;/strong&gt;".
     */
    public void setNumberTag(String open, String close) {
        numberTagOpen = open == null ? "" : open;
        numberTagClose = close == null ? "" : close;
    }

    /**
     * The text, as HTML source when a number tag is set.
     */
    public String get(long meters) {
        return format(meters, SIGNIFICANT_DIGITS, false);
    }

    /**
     * The text ready for a TextView: with a number tag set, the tags are rendered.
     */
    @SuppressWarnings("deprecation")
    public CharSequence get(int meters) {
        String text = get((long) meters);
        return numberTagOpen.isEmpty() && numberTagClose.isEmpty() ? text : Html.fromHtml(text);
    }

    public CharSequence get(Integer meters) {
        return get(meters == null ? 0 : meters.intValue());
    }

    /**
     * @param decimals  significant digits kept
     * @param toNearest also round to the nearest half of the last kept digit (1234 m gives "1 km")
     */
    public static String getString(double meters, int decimals, boolean toNearest) {
        return new PrettyDistance().format(meters, decimals, toNearest);
    }

    private String format(double meters, int decimals, boolean toNearest) {
        if (meters <= 0) {
            return wrap("0") + " m";
        }
        double rounded = Utils.toPrecision(meters, decimals, toNearest);
        if (rounded < 1000) {
            return wrap(number(rounded)) + " m";
        }
        return wrap(number(rounded / 1000.0)) + " km";
    }

    private String wrap(String number) {
        return numberTagOpen + number + numberTagClose;
    }

    /**
     * Whole numbers without decimals, others with the decimals they have ("1.2").
     */
    private static String number(double value) {
        double cleaned = Math.round(value * 1000.0) / 1000.0;
        return BigDecimal.valueOf(cleaned).stripTrailingZeros().toPlainString();
    }
}
