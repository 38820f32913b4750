package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.Locale;

/**
 * Keeps the app language (a two-letter tag) in the default shared preferences, the same store
 * UserPreferencesManager uses, and applies it to resources. UserPreferencesManager.getUserLangTag
 * and getLocale read it from here.
 */
public class LocaleHelper {
    private static final String TAG = LocaleHelper.class.getSimpleName();
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * For attachBaseContext: a context whose resources use the stored language.
     */
    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    /**
     * The stored language, or the flavor's default language when none was chosen yet.
     */
    public static String getLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, FlavorConfig.getDefaultLang());
    }

    /**
     * Stores the language and applies it to the context's resources; screens opened afterwards
     * show it through BaseActivity.attachBaseContext.
     */
    public static Context setLocale(Context context, String language) {
        Log.d(TAG, "setLocale(" + language + ")");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(SELECTED_LANGUAGE, language).apply();
        return updateResources(context, language);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // The given context's own resources change at once (the app context used for toasts).
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
