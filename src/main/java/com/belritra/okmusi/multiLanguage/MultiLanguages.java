/*
 * Keeps the chosen language as a language tag in private preferences, where an empty or missing
 * tag means follow the system. init changes the application's resources and default locale at
 * start-up, and attach wraps each new base context in one whose configuration carries the chosen
 * locale. setAppLanguage and setSystemLanguage only save the choice and the default locale, so
 * contexts created earlier keep their language until they are attached again.
 */
package com.belritra.okmusi.multiLanguage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's own language: follows the system until one is chosen, and is applied to every
 * context through attach().
 */
public class MultiLanguages {

    private static final String FILE_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "APP_LANGUAGE";

    /**
     * Applies the chosen language to the application's resources and as the default locale.
     */
    public static void init(Application application) {
        if (!isSystemLanguage(application)) {
            Locale locale = getAppLanguage(application);
            Locale.setDefault(locale);
            Resources resources = application.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            setLocale(config, locale);
            // updateConfiguration changes these shared resources in place, so strings read through
            // the application context follow the choice too.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * The context to use in place of base: with the chosen language, or base itself when the app
     * follows the system.
     */
    public static Context attach(Context base) {
        if (isSystemLanguage(base)) {
            return base;
        }
        // A new context is built on each call; base itself is left unchanged.
        return getLanguageContext(base, getAppLanguage(base));
    }

    /**
     * The chosen language, or the system's when none is chosen.
     */
    public static Locale getAppLanguage(Context context) {
        String tag = getPreferences(context).getString(KEY_LANGUAGE, "");
        // For example, a saved "pt-BR" gives Portuguese (Brazil). toLanguageTag in setAppLanguage
        // and forLanguageTag here must stay paired.
        return TextUtils.isEmpty(tag) ? getSystemLanguage() : Locale.forLanguageTag(tag);
    }

    public static boolean isSystemLanguage(Context context) {
        return TextUtils.isEmpty(getPreferences(context).getString(KEY_LANGUAGE, ""));
    }

    public static void setAppLanguage(Context context, Locale locale) {
        // commit writes synchronously, so the choice is on disk before the caller goes on; its
        // boolean result is ignored.
        getPreferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
        Locale.setDefault(locale);
    }

    public static void setSystemLanguage(Context context) {
        getPreferences(context).edit().remove(KEY_LANGUAGE).commit();
        Locale.setDefault(getSystemLanguage());
    }

    /**
     * The string resource id in the given language.
     */
    public static String getLanguageString(Context context, Locale locale, int id) {
        return getLanguageContext(context, locale).getString(id);
    }

    private static Locale getSystemLanguage() {
        // Resources.getSystem reflects the device setting, not the app's override, so this still
        // answers the system language after init has run.
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the first entry of the user's locale list is taken.
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    private static Context getLanguageContext(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        setLocale(config, locale);
        return context.createConfigurationContext(config);
    }

    private static void setLocale(Configuration config, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.setLocale(locale);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // When no application context exists yet, the given context opens the same private file.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
