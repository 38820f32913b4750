package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

/**
 * A text kept without a Context (e.g. in a ViewModel) and resolved in the current language when
 * shown: a string resource with its format arguments, or a ready text (such as a server message).
 */
public class StringLocalizable {
    private final int stringRes;
    private final String[] formatArgs;
    private final String text;

    public StringLocalizable(int stringRes, String[] formatArgs) {
        this.stringRes = stringRes;
        this.formatArgs = formatArgs == null ? new String[0] : formatArgs;
        this.text = null;
    }

    /**
     * A text that is shown as it is.
     */
    public StringLocalizable(String text) {
        this.stringRes = 0;
        this.formatArgs = new String[0];
        this.text = text == null ? "" : text;
    }

    public String value(Context context) {
        if (text != null) return text;
        return context.getString(stringRes, (Object[]) formatArgs);
    }
}
