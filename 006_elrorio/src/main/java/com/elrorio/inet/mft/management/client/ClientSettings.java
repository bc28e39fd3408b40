/*
 * Holds the chosen theme and locale with nothing more. The no-argument constructor leaves both
 * null until the setters run, and neither getter supplies a default.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * The user's choice of theme and language in the admin client.
 */
public class ClientSettings {

    private ThemeInfo theme;

    private Locale locale;

    public ClientSettings() {
    }

    /**
     * Stores both values as given; null is accepted for either.
     */
    public ClientSettings(ThemeInfo theme, Locale locale) {
        this.theme = theme;
        this.locale = locale;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
