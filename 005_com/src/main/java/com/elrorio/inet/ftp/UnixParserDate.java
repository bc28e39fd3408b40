package com.elrorio.inet.ftp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date of a Unix listing entry with the format the listing gave it in: with a year for old
 * entries, with a time of day for recent ones (then the year is not set).
 */
class UnixParserDate {

    private final Date date;
    private final String format;
    private final boolean yearSet;

    UnixParserDate(UnixParser parser, Date date, String format, boolean yearSet) {
        this.date = date;
        this.format = format;
        this.yearSet = yearSet;
    }

    String getFormattedDateAsString() {
        return getFormattedDateAsString(format);
    }

    String getFormattedDateAsString(String pattern) {
        // A new formatter on each call keeps the non-thread-safe SimpleDateFormat unshared.
        // Locale.US keeps month names English whatever the default locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    boolean isYearSet() {
        return yearSet;
    }
}
