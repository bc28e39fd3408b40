/*
 * Monthly counterpart of the daily policy. It reads a date out of the log file's name with
 * monthPattern and reports the file as due once a calendar month has passed since that date.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MonthlyRotation extends LogRotationPolicy {

    public MonthlyRotation(String directory) {
        super(directory);
    }

    public boolean shouldRotate(File file) {
        try {
            Calendar target = GregorianCalendar.getInstance();
            // If the name has text after the part the pattern matches, that text is ignored by
            // DateFormat.parse. If nothing at the start of the name matches, parse throws, and the
            // catch turns that into false.
            target.setTime(new SimpleDateFormat(monthPattern).parse(file.getName()));
            // Calendar.add clamps the day to the length of the target month. So a name that parses
            // to day 31 of a month followed by a 30-day month is due after day 30 of that next
            // month.
            target.add(Calendar.MONTH, 1);
            return GregorianCalendar.getInstance().after(target);
        } catch (Exception e) {
            // A name that does not parse never triggers rotation.
            return false;
        }
    }

    // Helpers
    private static char[] toXorChars(String value) {
        // Only a one-character input is changed, by XOR with the fifth key of xorDecode.
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= '\025';
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // XORs each char in place with one of five keys picked by index mod 5, and returns the
        // interned result.
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (i % 5 == 0 ? 'Q' :
                    i % 5 == 1 ? ':' :
                            i % 5 == 2 ? 'J' :
                                    i % 5 == 3 ? '\002' :
                                            '\025');
        }
        return new String(chars).intern();
    }

    private static final String monthPattern = xorDecode(toXorChars(""));
}
