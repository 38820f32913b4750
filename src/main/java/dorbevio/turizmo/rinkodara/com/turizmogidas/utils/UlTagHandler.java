package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Shows &lt;ul&gt;/&lt;li&gt; lists as bullet lines where the platform's Html parser passes them
 * on (it handles them itself from Android N).
 */
public class UlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                startNewLine(output);
                output.append("\u2022 ");
            } else {
                startNewLine(output);
            }
        } else if ("ul".equalsIgnoreCase(tag)) {
            startNewLine(output);
        }
    }

    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
