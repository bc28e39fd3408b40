/*
 * Builds a Range from the first to the last millisecond of the day, month or year containing a
 * date, using the default time zone and locale that Calendar.getInstance gives.
 */
package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/** The calendar day, month or year a date lies in, as a Range of dates (first and last millisecond). */
public final class DateRange {

    private DateRange() {
    }

    public static Range getDay(Date date) {
        return range(date, Calendar.DAY_OF_MONTH);
    }

    public static Range getMonth(Date date) {
        return range(date, Calendar.MONTH);
    }

    public static Range getYear(Date date) {
        return range(date, Calendar.YEAR);
    }

    private static Range range(Date date, int field) {
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (field != Calendar.DAY_OF_MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            start.set(Calendar.MONTH, Calendar.JANUARY);
        }
        Calendar end = (Calendar) start.clone();
        // The start is moved one unit forward, then back one millisecond. For a month range of 15
        // March 10:20, the start 1 March 00:00:00.000 gives 1 April, then 31 March 23:59:59.999.
        end.add(field, 1);
        end.add(Calendar.MILLISECOND, -1);
        return new Range(start.getTime(), end.getTime());
    }
}
