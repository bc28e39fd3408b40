/*
 * Reads the hour of day, day of month or month of a Date in the default time zone, each through a
 * fresh Calendar set to that instant.
 */
package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/** Fields of a date in the local calendar. */
public final class DateTools {

    private DateTools() {
    }

    /** 0..23 */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    /** 1..31 */
    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /** 0..11 */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    private static int get(Date date, int field) {
        // A new Calendar per call shares no state between calls or threads.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
