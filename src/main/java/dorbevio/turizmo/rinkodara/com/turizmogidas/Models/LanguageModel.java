package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One language the app offers: its tag, its name written in that language, and a flag
 * placeholder (a rectangle in a colour of its own per language).
 */
public class LanguageModel {

    private static final Map<String, String> NATIVE_NAMES = new HashMap<String, String>() {{
        put("lt", "Lietuvių");
        put("en", "English");
        put("ru", "Русский");
        put("de", "Deutsch");
        put("lv", "Latviešu");
        put("pl", "Polski");
        put("it", "Italiano");
    }};

    private static final Map<String, Integer> FLAG_COLORS = new HashMap<String, Integer>() {{
        put("lt", Color.rgb(0xFD, 0xB9, 0x13));
        put("en", Color.rgb(0x01, 0x21, 0x69));
        put("ru", Color.rgb(0xD5, 0x2B, 0x1E));
        put("de", Color.rgb(0x00, 0x00, 0x00));
        put("lv", Color.rgb(0x9E, 0x30, 0x39));
        put("pl", Color.rgb(0xDC, 0x14, 0x3C));
        put("it", Color.rgb(0x00, 0x92, 0x46));
    }};

    private static final int FLAG_WIDTH_DP = 48;
    private static final int FLAG_HEIGHT_DP = 32;

    private final String langTag;

    public LanguageModel(String langTag) {
        this.langTag = langTag;
    }

    /**
     * The languages this build includes.
     */
    public static List<LanguageModel> getLanguageList(Context context) {
        return FlavorConfig.getProjectLangs();
    }

    public String getLangTag() {
        return langTag;
    }

    /**
     * The language's own name, e.g. "Lietuvių" for "lt", so a user finds it whatever the current
     * app language is.
     */
    public String getLangName(Context context) {
        String name = NATIVE_NAMES.get(langTag);
        if (name != null) return name;
        Locale locale = new Locale(langTag);
        return locale.getDisplayLanguage(locale);
    }

    public Drawable getFlagDrawable(Context context) {
        Integer color = FLAG_COLORS.get(langTag);
        GradientDrawable flag = new GradientDrawable();
        flag.setShape(GradientDrawable.RECTANGLE);
        flag.setColor(color != null ? color : Color.GRAY);
        float density = context.getResources().getDisplayMetrics().density;
        flag.setSize(Math.round(FLAG_WIDTH_DP * density), Math.round(FLAG_HEIGHT_DP * density));
        return flag;
    }
}
