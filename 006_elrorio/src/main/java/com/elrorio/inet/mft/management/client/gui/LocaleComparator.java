package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the locales CountRequest (the add-language action) offers by their display names.
 */
final class LocaleComparator implements Comparator {

    LocaleComparator(CountRequest owner) {
    }

    public int compare(Object a, Object b) {
        // Both arguments must be Locale, or a ClassCastException is thrown. String.compareTo makes
        // the order case-sensitive.
        return ((Locale) a).getDisplayName().compareTo(((Locale) b).getDisplayName());
    }
}
