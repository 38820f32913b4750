/*
 * Collects stateless static helpers used across the app: device capability checks that can show a
 * toast, text and number formatting, JSON list encoding and decoding, HTML-to-text conversion,
 * date wording, file copying and a network existence check. The methods share no mutable state,
 * but several build on each other: the JSON int parsers feed the list helpers, calendarToNiceDate
 * relies on calendarDaysBetween, and cleanHtmlString goes through isEmpty and
 * restrictStringLength. Helpers that take no Context reach the application context through
 * App.getAppContext.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "WeakerAccess", "SameParameterValue", "BooleanMethodIsAlwaysInverted"})
public class Utils {
    // Selector values for getScreenParam's which argument; any other value makes it return 0.
    public static final int SCREEN_HEIGHT = 1;
    public static final int SCREEN_WIDTH = 2;
    private static final String DATE_FORMAT_YYYYMMDD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_MONTH_DD = "MMMM d";
    private static final String TAG = "Utils";


    public static boolean isIntInArraylist(ArrayList<Integer> data, int value) {
        for (Integer i : data) {
            if (i == value)
                return true;

        }
        return false;
    }

    public static String InputStreamToString(FileInputStream is,String UTF) throws IOException {

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }

            return sb.toString();
        }

        catch (Exception e){
            Log.e(TAG,"InputStreamToString failed");
            throw e;
        }

    }
    // Reports the sensor as present when the SensorManager service can't be obtained, so only a
    // confirmed missing magnetometer returns false and, if asked, shows the toast.
    public static boolean checkMagneticfieldSensor(Context context, boolean showMessage) {
        final SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (mSensorManager != null)
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
                if (showMessage)
                    Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
                return false;
            } else return true;

        return true;

    }

    public static boolean checkCameraSensor(Context context, boolean showMessage) {
        // The feature string is the platform's camera feature, so this checks for a back-facing
        // camera only.
        if (context.getPackageManager().hasSystemFeature("android.hardware.camera")) return true;
        else {
            if (showMessage) Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean checkCompassSensor(Context context, boolean showMessage) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))
            return true;
        else {
            if (showMessage)
                Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean checkGPSSensor(Context context, boolean showMessage) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
            return true;
        else {
            if (showMessage)
                Toast.makeText(context, R.string.error_no_scensor, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    // Treats null, whitespace-only text and the literal text "null" as empty, so values stored as
    // the word null from JSON count as missing.
    public static boolean isEmpty(String txt) {

        if (txt == null) return true;
        else {
            try {
                return txt == null || txt.trim().length() == 0 || txt.equals("null");
            } catch (Exception e) {
                Log.d("isStringEmpty", "BAD STRING -" + txt + "-");
                return true;
            }
        }

    }


    // Copies only scheme, authority and path into the Uri, so any query or fragment of the input
    // is dropped; a malformed URL yields null after the stack trace is printed.
    public static Uri getUriFromUrl(String url) {

        URL link;
        Uri uri = null;
        try {

            link = new URL(url);
            uri = new Uri.Builder().scheme(link.getProtocol())
                    .authority(link.getAuthority())
                    .encodedPath(link.getPath())
                    .build();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return uri;
    }

    // Does nothing when the view's layout params carry no margins; values are in pixels and
    // requestLayout makes the change take effect on the next layout pass.
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static Context getContext() {
        return App.getAppContext();
    }

    // Formats in the device's default time zone but with German format symbols, so month and day
    // names come out in German whatever the device language.
    public static String milisecondsToDate(long milliseconds, String dateFormat) {
        Log.d(TAG, "milisecondsToDate: " + milliseconds);
        DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.GERMAN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return formatter.format(calendar.getTime());
    }


    public Bitmap getBitmap() {

        return null;
    }


    /**
     * Rounds a positive number to the given count of significant digits.
     *
     * @param n         The number to round
     * @param decimals  Significant digits to keep
     * @param toNearest Round further to the nearest half of the last kept digit
     * @return The rounded number
     */
    public static double toPrecision(Double n, int decimals, boolean toNearest) {
        // Example with n = 1234.5 and decimals = 2: whl = 123450, which has 6 digits, so pp =
        // 10^4; round(12.345) = 12 gives 12 * 10^4 / 100 = 1200. With toNearest, 1200 / 1000 = 1.2
        // rounds to half as 1.0, giving 1000. For n = 0.5678, whl = 57, pp = 1, result 0.57.
        if (n <= 0 || decimals <= 0) {
            throw new IllegalArgumentException();
        }
        double p = Math.pow(10.0, decimals);
        long whl = Math.round(n * p);

        // The digit count of the scaled whole number shows how far it overshoots the wanted
        // significant digits; pp is the power of ten to strip.
        double pp = Math.pow(10.0, String.valueOf(whl).length() - decimals);
        n = (double) Math.round(whl / pp) * pp / p;

        if (toNearest) n = Utils.roundToHalf(n / ((pp / 10.0))) * pp / 10.0;
        return n;
    }

    public static double toPrecision(long n, int decimals, boolean toNearest) {
        return toPrecision(Double.valueOf(n), decimals, toNearest);
    }

    public static String bytesToReadableString(long bytes) {
        Log.d(TAG, "bytesToReadableString() input bytes: " + bytes);
        int unit = 1000;
        // Uses decimal units of 1000, not 1024; the exponent picks the prefix, e.g. 1500 gives exp
        // 1, prefix k and "1.5 kB", while 999 stays "999 B". The decimal separator follows the
        // default locale.
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("kMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**************** Others *********************/

    /**
     * Converts a #RRGGBB color string to an RGBA float array.
     *
     * @param hexColor color in #RRGGBB form
     * @return red, green, blue and alpha in 0..1, or null for a bad string
     */
    public static float[] hex2Rgb(String hexColor) {
        float[] colors;

        // Only the seven-character #RRGGBB form passes; Color.parseColor still throws
        // IllegalArgumentException for seven characters that are not valid hex.
        if (hexColor.length() != 7) {
            Log.d(TAG, "BAD COLOR STRING PROVIDED!: " + hexColor);
            return null;
        }

        int rgb = Color.parseColor(hexColor);
        // Red, green, blue and alpha are scaled from 0..255 to 0..1 floats.
        colors = new float[]{Color.red(rgb) / 255.0f, Color.green(rgb) / 255.0f, Color.blue(rgb) / 255.0f, Color.alpha(rgb) / 255.0f};

        return colors;
    }

    // Doubles, rounds to a whole number, then halves, e.g. 1.2 becomes 2.4, then 2, then 1.0, and
    // 1.3 becomes 2.6, then 3, then 1.5.
    public static double roundToHalf(double d) {
        return Math.round(d * 2) / 2.0f;
    }

    public static String formatDistance(long distance) {

        PrettyDistance p = new PrettyDistance();

        return p.get(distance);
    }

    public static String formatDistance(double distance) {

        // The cast truncates toward zero, so 12.9 is formatted as 12.
        return formatDistance((long) distance);

    }

    public static String restrictStringLength(String string, int maxSize) {

        // Below 3 there is no room for any text plus the two dots; null and the literal "null"
        // both give an empty string.
        if (maxSize < 3) throw new IllegalArgumentException();
        else if (string == null || string.equals("null")) return "";
        else {
            int normalizedMaxSize = maxSize - 2; // -2 cause adding ..
            Log.d("strings", "input " + string);

            // Text no longer than maxSize passes unchanged; longer text keeps maxSize - 2
            // characters plus "..", e.g. "abcdefgh" with maxSize 5 becomes "abc..", exactly 5
            // characters.
            if (string.length() > maxSize) {

                string = string.substring(0, Math.min(string.length(), normalizedMaxSize)) + "..";
            }
            Log.d("strings", "output " + string);

            return string;
        }
    }

    public static String removeLastChar(String text) {
        return text.substring(0, text.length() - 1);
    }

    public static void debugMapStrStr(HashMap<String, String> map) {
        Log.d(TAG, ("=========== LISTING MAP ENTRIES ============="));

        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> pair : entrySet) {
            Log.d(TAG, "# key=" + pair.getKey() + ", value=" + pair.getValue());
        }
    }

    public static boolean isGPSEnabled() {
        LocationManager service = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Intent getNavigationIntent(Location location) {

        Uri geoLocation = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude() + "?q=" + location.getLatitude() + "," + location.getLongitude());
        Intent i = new Intent(Intent.ACTION_VIEW, geoLocation);
        Log.d(TAG, "getNavigationIntent: " + geoLocation.toString());
        return i;
    }

    public static String getCleanNumber(double number) {
        String r = "";
        // A positive fraction means the value has decimals to print; otherwise rounding drops the
        // ".0", so 3.0 gives "3" and 3.25 gives "3.25". For -2.5 the floor is -3, the fraction is
        // 0.5 and the text is "-2.5".
        double fraction = (number - Math.floor(number));
        if (fraction > 0)
            r = String.valueOf(number);
        else r = String.valueOf(Math.round(number));
        return r;

    }

    public static String superTrim(String string) {

        // Whitespace-only input becomes null rather than an empty string, so callers can test one
        // value for missing text.
        if (string == null) return null;
        String cleaned;
        if (string.trim().length() == 0) {
            cleaned = null;
        } else cleaned = string.trim();

        return cleaned;
    }

    /**
     * Parses a JSON array string into an int array.
     *
     * @param arrayString JSON array text
     * @return the parsed values, or an empty array on empty or bad input
     */
    public static int[] stringToIntArray(String arrayString) {
        int[] ret;
        // Null, empty and "[]" input skip parsing and give an empty array; elements that optInt
        // can't read as numbers become 0, e.g. [1,"x",3] gives {1, 0, 3}.
        if (arrayString != null && !arrayString.equals("") && !arrayString.equals("[]")) {
            try {
                Log.d(TAG, "Trying to convert: " + arrayString);
                JSONArray jsonArray = new JSONArray(arrayString);
                ret = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    ret[i] = jsonArray.optInt(i);
                }
                return ret;
            } catch (JSONException e) {
                Log.e(TAG, "stringToIntArray(): ERROR converting: " + e.getMessage());
                e.printStackTrace();
                return new int[]{};

            }
        } else return new int[]{};

    }

    public static List<Integer> stringToIntgerList(String arrayString) {
        int[] primitveArray = stringToIntArray(arrayString);
        List<Integer> list = new ArrayList<>();
        // Goes through stringToIntArray, so bad JSON also ends as an empty list, never null.
        for (int i = 0; i < primitveArray.length; ++i) list.add(primitveArray[i]);
        return list;
    }

    //decode array of strings
    @SuppressWarnings("RedundantThrows")
    public static List<String> decodeStringList(String strings) {

        List<String> list = new ArrayList<>();

        try {
            // Expects an object whose "strings" key holds the array; a missing key gives an empty
            // list, unparsable JSON gives null, so callers must handle both.
            JSONObject jsonObject = new JSONObject(strings);
            JSONArray jsonArray = jsonObject.optJSONArray("strings");
            if (jsonArray != null)
                for (int i = 0; i < jsonArray.length(); i++) list.add(jsonArray.optString(i));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public static String integerListToString(List<Integer> list) {

        Log.d(TAG, "integerListToString");
        Log.d(TAG, "return: " + list.toString());
        // List.toString yields the form "[1, 2, 3]", which stringToIntArray can parse back.
        return list.toString();
    }

    public static String encodeList(List<Integer> list) {

        Log.d(TAG, "integerListToString");
        Log.d(TAG, "return: " + list.toString());
        return list.toString();
    }

    public static boolean isEmpty(ArrayList<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /***********
     * USED TO CHECK FILE AT GIVEN URL EXISTENCE
     **********/
    public static boolean urlFileExist(String url) {
        boolean rs;

        try {
            // This switch is static and applies to every HttpURLConnection created afterwards in
            // the process; here a redirect counts as missing because only a 200 reply to the HEAD
            // request returns true.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            httpUrlConnection.setRequestMethod("HEAD");
            rs = (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception ex) {
            // Any failure, including a malformed URL, no network or a call made on the main
            // thread, is reported as the file not existing.
            rs = false;
        }
        return rs;
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Both streams close through try-with-resources even if reading or writing fails; the
        // destination is overwritten, and the loop ends when read returns -1 at end of file.
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    public static String stringToSafeFilename(String input, int length) {
        // Removes every run of non-word characters, keeping only letters, digits and underscores,
        // then lowercases, e.g. "My File-1.jpg" becomes "myfile1jpg"; a length of 0 or less keeps
        // the full result.
        String result = input.replaceAll("\\W+", "").toLowerCase();
        if (length > 0) result = result.substring(0, Math.min(result.length(), length));

        return result;

    }

    public static void removeIntegerFromList(int toRemove, List<Integer> fromList) {

        // Removing shifts later items left, so i steps back to test the item that moved into the
        // freed index; [5, 5, 3] with 5 leaves [3].
        for (int i = 0; i < fromList.size(); i++) {
            if (fromList.get(i) == toRemove) {
                fromList.remove(i);
                i--;
            }
        }
    }

    public static int getTravelTypeDrawableId(String travelType) {


        // A null travel type is treated as walking, the same icon the default branch returns for
        // any unknown type.
        if (travelType == null) {
            Log.d(TAG, "ERROR: getTravelTypeDrawableI received travelType==NULL");
            travelType = "walk";
        }

        switch (travelType) {
            case "car":


                return R.drawable.ic_directions_car_black_24dp;


            case "bike":


                return R.drawable.ic_directions_bike_black_24dp;


            default:

                return R.drawable.ic_walking_man;


        }

    }

    public static String duration(long start) {

        // Start must come from System.nanoTime; the long division truncates before rounding, so
        // 2,500,000 ns reads as "2 ms".
        return String.valueOf(Math.round((System.nanoTime() - start) / 1000000L)) + " ms";
    }

    @Deprecated
    public static boolean isIntegerInArray(ArrayList<Integer> integers, Integer i) {
        return integers.contains(i);
    }

    public static int getScreenParam(Activity c, int which) {
        Display display = c.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        switch (which) {

            case SCREEN_WIDTH:
                Log.d(TAG, "getScreenParam() width: " + size.x);
                return size.x;

            case SCREEN_HEIGHT:
                Log.d(TAG, "getScreenParam() height: " + size.y);
                return size.y;

            default:
                return 0;
        }
    }

    public static String extras(Intent i) {

        // Shows the intent's extras Bundle in its printed form, or "<empty>" when the intent or
        // its extras are null.
        return i != null && i.getExtras() != null ? i.getExtras().toString() : "<empty>";
    }

    public static String stripHtml(String s) {

        Log.d(TAG, "before: " + s);
        // From Android N the legacy mode flag is passed explicitly; line breaks are then stripped
        // so the result fits on one line.
        String a = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(s).toString();
        a = a.replaceAll("([\\r\\n])", "");
        Log.d(TAG, "after: " + a);
        return a;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Log.d(TAG, "HTMLas: " + html);

        // Null becomes empty text so the regex calls below can run.
        if (html == null) {
            html = "";
        }

        // Images are removed before conversion, so no placeholder objects appear in the resulting
        // Spanned.
        html = html.replaceAll("<img.*?>", "");
        html = html.replaceAll("<p.*?>(&nbsp;)*</p>$", ""); // remove trailing empty paragraph
        html = html.replaceAll("\\s+$", ""); // remove trailing spaces from the end
        // Repeated because whitespace after a trailing empty paragraph blocks the first match
        // until the whitespace is stripped.
        html = html.replaceAll("<p.*?>(&nbsp;)*</p>$", ""); // remove trailing empty paragraph
        Log.d(TAG, "stripped " + html + ".");
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // On Android N and later, list items and lists get single line breaks and tags the
            // platform parser doesn't know go to UlTagHandler.
            return Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST, null, new UlTagHandler());
        } else {
            return Html.fromHtml(html);
        }
    }

    public static String printHashKey(Context pContext) {
        String hashKey = "";
        // Hashes the first signing certificate with SHA-1 and Base64-encodes it with default
        // flags, which add a trailing newline; any failure returns an empty string.
        try {
            final PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = new String(Base64.encode(md.digest(), 0));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
        return hashKey;
    }

    @SuppressWarnings("ConstantConditions")
    public static String calendarToNiceDate(Context context, Calendar calendar) {

        Calendar today = Calendar.getInstance();
        // Clears the time of day on the caller's Calendar itself, so the passed object is changed
        // by this call.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final long diffInDays = calendarDaysBetween(today, calendar);
        if (diffInDays < 0)
            return context.getString(R.string.date_passed);
        else if (diffInDays == 0)
            return context.getString(R.string.date_today);
        else if (diffInDays == 1)
            return context.getString(R.string.date_tomorrow);
        else {
            String input;
            SimpleDateFormat sdf;
            // Dates in the current year show month and day in the user's locale with the first
            // letter capitalized; other years use numeric yyyy-MM-dd.
            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                sdf = new SimpleDateFormat(DATE_FORMAT_MONTH_DD, App.user.getLocale());
                input = sdf.format(calendar.getTime());
                return input.substring(0, 1).toUpperCase() + input.substring(1);
            } else {
                sdf = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD, Locale.getDefault());
                return sdf.format(calendar.getTime());
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static long calendarDaysBetween(Calendar startdate, Calendar enddate) {
        // Works on copies, so both arguments stay unchanged; each copy keeps its own time zone
        // before the time of day is cleared.
        final Calendar start = Calendar.getInstance();
        start.setTimeZone(startdate.getTimeZone());
        start.setTimeInMillis(startdate.getTimeInMillis());
        final Calendar end = Calendar.getInstance();
        end.setTimeZone(enddate.getTimeZone());
        end.setTimeInMillis(enddate.getTimeInMillis());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Negative when enddate's day comes before startdate's; whole days are truncated from the
        // millisecond gap.
        return TimeUnit.MILLISECONDS.toDays(end.getTimeInMillis() - start.getTimeInMillis());
    }

    @SuppressWarnings("deprecation")
    public static String cleanHtmlString(String string, int length) {
        // Null, blank and "null" input all give an empty string before any HTML parsing.
        if (isEmpty(string)) {
            return "";
        }

        String cleant = Html.fromHtml(string).toString();
        if (length > 0) {
            cleant = Utils.restrictStringLength(cleant, length);
        }
        return cleant;
    }

    // A length of 0 skips the shortening step and returns the full plain text.
    public static String cleanHtmlString(String string) {
        return cleanHtmlString(string, 0);
    }

    public static String doubleToStr(double number, int format) {
        // Whole values print without decimals, e.g. 4.0 as "4"; others with format decimals.
        if (number == (long) number)
            return String.format("%d", (long) number);
        else
            return String.format("%." + format + "f", number);
    }

    public static String encodeStringList(List<String> strings) {

        return strings.toString();
    }

    public static Long getTimestamp() {
        // Seconds since the epoch, not milliseconds.
        return (System.currentTimeMillis() / 1000L);
    }

    public static int[] IntegerToInt(List<Integer> integers) {
        // Walks the list once with an iterator so linked lists are not indexed element by element.
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }

        return ret;
    }

    public static String intArrayToString(int[] ids) {
        // Null prints as "[]", the same text an empty array gives, and both parse back through
        // stringToIntArray.
        return ids == null ? "[]" : Arrays.toString(ids);
    }

    public static boolean isTimePassed(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return isTimePassed(c);
    }

    public static boolean isTimePassed(Calendar c) {
        Calendar today = Calendar.getInstance();
        // True only when now is strictly after the given moment.
        return today.after(c);
    }

    public static int yesOrGone(boolean yes) {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        return yes ? View.VISIBLE : View.GONE;
    }

}
