/*
 * Decides that a log file is due for rotation once more than a week has passed since the date
 * parsed from its file name. Names that cannot be parsed are never rotated.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ExpiredLogFilter extends LogRotationPolicy
{
    private static final String decodedText = ExpiredLogFilter.xorDecode(
        toXorChars(""));


    public ExpiredLogFilter(String type)
    {
        super(type);
    }


    /**
     * The whole file name is parsed with the pattern in decodedText, and one week is added to that
     * date. For example, a name that parses to 1 March 10:00 counts as expired once the current
     * time is after 8 March 10:00. Any exception, including a name that does not match the
     * pattern, yields false.
     */
    public boolean shouldRotate(File file)
    {
        try {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(new SimpleDateFormat(decodedText).parse(file.getName()));
            calendar.add(Calendar.WEEK_OF_YEAR, 1);

            Calendar today = GregorianCalendar.getInstance();
            return ( today.after(calendar) );
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, so index 7 uses the
     * third key because 7 % 5 == 2. The result is then interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 'm' : i % 5 == 1 ? '\u0017' : i % 5 == 2 ? '\u007F' : i % 5 == 3 ? 'C' : 'u';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 117;
        }
        return chars;
    }
}
