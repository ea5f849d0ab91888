/*
 * Keeps the chosen language and maps each Locales value to a java.util.Locale, falling back to the
 * JVM default locale for DEFAULT.
 */
package com.quatefen.piko.models;

import java.util.Locale;

public class Einstellungen {

    public static final String LANGUAGE_KEY = "lang";

    private Locales Language = Locales.DEFAULT;
    public Locales getLanguage() { return this.Language; }
    public void setLanguage(Locales language) { this.Language = language; }

    /**
     * Static, so it needs no instance. A null argument throws a NullPointerException at the
     * switch. GREEK and SPANISH build their locales from language and country codes because Locale
     * has no constants for them.
     */
    public static Locale getLocale(Locales language) {
        switch (language) {
            case ENGLISH:       return Locale.ENGLISH;
            case FRENCH:        return Locale.FRANCE;
            case GERMAN:        return Locale.GERMANY;
            case GREEK:         return new Locale("el", "GR");
            case ITALIAN:       return Locale.ITALIAN;
            case CHINESE:       return Locale.CHINESE;
            case SPANISH:       return new Locale("es", "ES");
            default:            return Locale.getDefault();
        }
    }

    public enum Locales {
        DEFAULT,
        GERMAN,
        ENGLISH,
        SPANISH,
        GREEK,
        FRENCH,
        ITALIAN,
        CHINESE,
    }
}
