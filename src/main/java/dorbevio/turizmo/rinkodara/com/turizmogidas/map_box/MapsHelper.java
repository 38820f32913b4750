/*
 * Static converters from an Android Location or a list of GeoJSON Points to Mapbox LatLng values,
 * and a GPX reader that walks the XML with a pull parser and collects point coordinates into a
 * LatLng list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Log;
import android.util.Xml;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between Android, GeoJSON and Mapbox coordinates, and GPX reading.
 */
public class MapsHelper {
    private static final String TAG = MapsHelper.class.getSimpleName();

    public static LatLng locationToLatLng(Location location) {
        // Only latitude and longitude are carried over; altitude, accuracy and time are dropped.
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static List<LatLng> pointsToLatLngs(List<Point> points) {
        List<LatLng> result = new ArrayList<>();
        for (Point point : points) {
            result.add(new LatLng(point.latitude(), point.longitude()));
        }
        return result;
    }

    /**
     * Reads the track points (trkpt) and route points (rtept) of a GPX file, in file order.
     * Throws when the file cannot be read or is not XML.
     */
    public static List<LatLng> decodeGPX(File file) throws Exception {
        Log.d(TAG, "decodeGPX(" + file + ")");
        List<LatLng> result = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration or byte order
            // mark.
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("trkpt".equals(name) || "rtept".equals(name)) {
                        String lat = parser.getAttributeValue(null, "lat");
                        String lon = parser.getAttributeValue(null, "lon");
                        // Points missing either attribute are skipped; a present but non-numeric
                        // value makes parseDouble throw and ends the whole read.
                        if (lat != null && lon != null) {
                            result.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
                        }
                    }
                }
                // Advances past every event, including end tags and text, so point elements at any
                // nesting depth are found.
                event = parser.next();
            }
        }
        Log.d(TAG, "decodeGPX() points: " + result.size());
        return result;
    }
}
