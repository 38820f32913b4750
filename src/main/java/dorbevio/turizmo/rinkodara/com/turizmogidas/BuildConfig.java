package dorbevio.turizmo.rinkodara.com.turizmogidas;

/**
 * Build constants (written by hand: this build has no Android Gradle plugin to generate them).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String FLAVOR = "base";
    public static final String[] LANGS = {"lt", "en"};
    public static final String[] POI_TYPES = {"poi", "education", "accommodation", "feeding", "leisure", "excursions"};
    public static final String[] ALL_POI_TYPES = {"poi", "education", "accommodation", "feeding", "leisure", "excursions"};
}
