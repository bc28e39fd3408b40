/*
 * Treats a log file as expired once more than one day has passed since the date parsed from its
 * name. Directory handling and file naming come from AbstractArchive; only the parse pattern and
 * the expiry rule live here.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DailyArchive extends AbstractArchive {

    /**
     * Pattern used to parse a file name back into a date. It is built once at class load by this
     * class's own decryptString.
     */
    private final static String datePattern = decryptString(toChars(""));

    public DailyArchive(String directory) {
        super(directory);
    }

    public boolean isExpired(File file) {
        try {
            Calendar expireDate = GregorianCalendar.getInstance();
            // SimpleDateFormat.parse(String) needs only a leading match, so a suffix after the
            // date in the name does not stop parsing.
            expireDate.setTime(new SimpleDateFormat(datePattern).parse(file.getName()));
            // One day is added to the parsed time, then compared with now. For example, a name
            // that parses to midnight of one day counts as expired at any instant after midnight
            // of the next day.
            expireDate.add(Calendar.DAY_OF_YEAR, 1);
            return GregorianCalendar.getInstance().after(expireDate);
        } catch (Exception e) {}
        return false;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
