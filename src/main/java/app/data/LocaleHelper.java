package app.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language: the one chosen in the settings (UserPrefs), else the device's.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static Locale getLocale(Context context) {
        String language = new UserPrefs(context).getLanguage();
        // Only a language code is stored, so the locale built here has no country part.
        return language != null ? new Locale(language) : getLocale(context.getResources());
    }

    /** The locale the resources currently use, i.e. the applied app language. */
    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().locale;
    }

    /** Puts the chosen language on the context's resources and makes it the default locale. */
    public static void applyLocale(Context context) {
        Locale locale = getLocale(context);
        // Also changes DateFormat and other locale-dependent formatting for the whole process.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Written back to this context's resources so strings loaded afterwards use the new
        // language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
