package com.evlavan.live.weather.forecast.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app language the user chose in the drawer: "auto" (the system language) or a code from
 * R.array.key_language_support such as "fr" or "pt-BR".
 */
public final class ConfigChangeHandler {

    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    private static final String AUTO = "auto";

    private ConfigChangeHandler() {
    }

    /** The stored choice, "auto" until the user picks a language. */
    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, AUTO);
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, TextUtils.isEmpty(language) ? AUTO : language);
    }

    /** The language in use: the chosen code, or the system language for "auto". */
    public static String getLanguageCode(Context context) {
        String language = getLanguage(context);
        return AUTO.equalsIgnoreCase(language) ? getLocale(Resources.getSystem()).getLanguage() : language;
    }

    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !configuration.getLocales().isEmpty()) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale != null ? configuration.locale : Locale.getDefault();
    }

    /** A context whose resources use the chosen language (the base itself for "auto"). */
    public static Context wrapContext(Context base) {
        Locale locale = getChosenLocale(base);
        if (locale == null) return base;
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /** Applies the chosen language again after a configuration change (the system resets it). */
    public static void handle(Context context) {
        Locale locale = getChosenLocale(context);
        if (locale == null) return;
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Locale getChosenLocale(Context context) {
        if (context == null) return null;
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language) || AUTO.equalsIgnoreCase(language)) return null;
        String[] parts = language.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }
}
