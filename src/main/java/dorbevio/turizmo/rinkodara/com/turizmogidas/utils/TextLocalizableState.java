package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

/**
 * A localizable text with its visibility, as a ViewModel hands it to a view (a label, a dialog
 * message).
 */
public class TextLocalizableState {
    private final StringLocalizable text;
    private final boolean visible;

    public TextLocalizableState(StringLocalizable text, boolean visible) {
        this.text = text;
        this.visible = visible;
    }

    /**
     * A ready text, such as an error message from the server.
     */
    public TextLocalizableState(String text, boolean visible) {
        this(new StringLocalizable(text), visible);
    }

    /**
     * Hidden, with an empty text.
     */
    public static TextLocalizableState emptyNotVisible() {
        return new TextLocalizableState("", false);
    }

    public StringLocalizable getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }
}
