package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to detect and correctly process scanned QR codes of this app
 * Looks like this:
 * "https://www.tourguide.example/qr/p33823" for qr tags
 * It also processes WWW addresses
 */

public class TagUrlParser {
    private static String TAG = "TagUrlParser";

    public static final int GTYPE_TOURISM_PAGE = 1;
    public static final int GTYPE_GAME_TAG = 2;
    public static final int GTYPE_EXTERNAL_URL = 3;

    // main types
    private static final String TYPE_POI = "p";
    private static final String TYPE_ROUTE = "r";

    /**
     * @param scannedText that comes from scanning QR code or reading NFC tag
     */
    public TagUrlParser(String scannedText) {
        Log.d(TAG, "parse(): " + scannedText);
        Pattern pattern;
        Matcher matcher;

        // Matches the app's host, then /qr/, one type character, then digits. Example:
        // ".../qr/p33823" gives type "p" and id 33823. find() also matches inside a longer string.
        // The dots in the host are unescaped, so they match any character.
        pattern = Pattern.compile("(https://www.tourguide.example)\\/qr\\/(.)([0-9]+)");
        matcher = pattern.matcher(scannedText);

        if (matcher.find()) {
            Log.d(TAG, "RASTAS bendras: " + matcher.group());
            Log.d(TAG, "RASTAS url: " + matcher.group(1));
            Log.d(TAG, "RASTAS type: " + matcher.group(2));
            Log.d(TAG, "RASTAS itemId: " + matcher.group(3));
            url = matcher.group(1);
            type = matcher.group(2);
            // Digits past int range (example: 9999999999) leave generalType at 0, as an unknown
            // type letter does, so the text falls through to the URL check below.
            try {
                itemId = Integer.valueOf(matcher.group(3));
                if (type.equals(TYPE_POI) || type.equals(TYPE_ROUTE)) {
                    generalType = GTYPE_TOURISM_PAGE;
                    Log.d(TAG, "VALID TOURISM PAGE: " + type);
                }
            } catch (NumberFormatException e) {
                Log.d(TAG, "itemId out of range: " + matcher.group(3));
            }
        }

        // maybe it's a www site ?
        if (generalType == 0) {
            String qrCode = String.valueOf(scannedText);
            // Regex to test if valid url
            Pattern wwwPattern = Pattern.compile("^www[.]"); // string should begin as regex
            Matcher wwwMatcher = wwwPattern.matcher(qrCode);
            if (wwwMatcher.find()) {
                qrCode = "http://" + qrCode;
            }
            if (URLUtil.isNetworkUrl(qrCode)) {
                Log.d(TAG, "VALID URL");
                externalUrl = qrCode;
                generalType = GTYPE_EXTERNAL_URL;
            }
        }

    }

    /**
     * Returns null when the tag was not recognised, so callers must check for null.
     */
    public Intent getIntent(Context context) {
        Log.d(TAG, "getIntent() for " + generalType);
        Intent intent;
        switch (generalType) {
            case GTYPE_TOURISM_PAGE:
                Log.d(TAG, "Scanned URL is from this app, opening activity");
                if (type.equals(TYPE_POI)) {
                    return PoisnewDetailActivity.newInstance(context, itemId);
                } else if (type.equals(TYPE_ROUTE)) {
                    // "routeClick" and -1 are passed as they stand to RoutesnewActivity.
                    return RoutesnewActivity.newInstance(context, "routeClick", itemId, -1);
                }
                break;
            case GTYPE_EXTERNAL_URL:
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(externalUrl));
                return intent;
        }
        return null;
    }

    // GTYPE_EXTERNAL_URL
    private String externalUrl;

    // GTYPE_TOURISM_PAGE
    private String url;
    private String type; // EG. p - poi; r - route
    private Integer itemId;

    /**
     * 0 means not recognised. The only other values are the GTYPE constants.
     */
    private Integer generalType = 0;
    public int getGeneralType() {
        return this.generalType;
    }
}
