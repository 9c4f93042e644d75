package com.alnemex.szczecinek.SettingsDrawer.Settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;

import java.util.Locale;

/**
 * Keeps the language chosen in Settings and applies a language and country as the default locale
 * and the resources' configuration.
 */
public class LocaleHelper {

    private static final String APP_COUNTRY = "APP_COUNTRY";
    private static final String DEFAULT_COUNTRY = "PL";

    /**
     * Stores the chosen language and country; updateResources applies them.
     */
    public static void setLocale(Context context, String language, String country) {
        PreferenceHelper.saveString(context, PreferenceHelper.APP_LANGUAGE, language);
        PreferenceHelper.saveString(context, APP_COUNTRY, country);
    }

    /**
     * The stored language, "pl" when none was chosen.
     */
    public static String getLanguage(Context context) {
        return PreferenceHelper.getStringPreferences(context, PreferenceHelper.APP_LANGUAGE);
    }

    /**
     * The stored country, "PL" when none was chosen.
     */
    public static String getCountryCodeData(Context context) {
        return PreferenceHelper.getPreferences(context).getString(APP_COUNTRY, DEFAULT_COUNTRY);
    }

    public static void updateResources(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
