package com.quatefen.piko.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quatefen.piko.models.Einstellungen;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.Locale;

/**
 * Applies the language stored in the settings to the screen's and the application's resources.
 */
public class LocaleSelector {

    /* The device's own locale, kept before the first change so that DEFAULT returns to it */
    private static Locale mSystemLocale;

    public static void SetCurrentLocale(Context ctx) {
        // Captured only on the first call, before setDefault below changes what getDefault
        // returns.
        if (mSystemLocale == null) {
            mSystemLocale = Locale.getDefault();
        }
        Einstellungen.Locales language = ConfigurationDatabaseHelper.getInstance(ctx.getApplicationContext()).getEinstellungen().getLanguage();
        Locale locale = language == Einstellungen.Locales.DEFAULT ? mSystemLocale : Einstellungen.getLocale(language);
        Locale.setDefault(locale);
        apply(ctx.getResources(), locale);
        // Both resource sets are updated, since the screen and the application context each hold
        // their own configuration.
        apply(ctx.getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources res, Locale locale) {
        // A copy, so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
