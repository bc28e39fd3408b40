/*
 * Converts a ListingEntry to and from one text listing line made of a type character with nine
 * permission characters, a link count, an owner, an optional group, a size, a date and a name.
 * format and parse both use the static patterns in this class, so the output of format is only
 * read back correctly while the two stay in step. Dates are written with one of two patterns
 * chosen by the entry's age, and parse tries both patterns in the same order. Every member is
 * static.
 */
package com.elrorio.util.filesystem;

import com.elrorio.util.Time;
import com.elrorio.util.Clock;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Scanner;

public class ListingCodec {

    private static final Locale locale = Locale.US;
    private static final String recentDateFormat = decode("");
    private static final String timeOnlyFormat = decode("");
    private static final String olderDateFormat = decode("");
    /**
     * Cut-off age for choosing a date pattern: a time less than 183 days old is written with
     * recentDateFormat, and an older one with olderDateFormat.
     */
    private static final Time recentThreshold = Time.days(183L);
    private static final String[] strings = {
        decode(""),
        decode(""),
        decode("")
    };

    // Unmasks a stored string by XOR-ing each character with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Fills the pattern in strings[2] in this order: type, the nine permission characters for
     * owner, group and other (each in read, write, execute order), link count, owner, group, size,
     * formatted date and name; the three special permission flags are not written.
     */
    public static String format(ListingEntry e) {
        return String.format(
            strings[2],
            e.type,
            toReadChar(e.permissions.ownerCanRead),
            toWriteChar(e.permissions.ownerCanWrite),
            toExecuteChar(e.permissions.ownerCanExecute),
            toReadChar(e.permissions.groupCanRead),
            toWriteChar(e.permissions.groupCanWrite),
            toExecuteChar(e.permissions.groupCanExecute),
            toReadChar(e.permissions.otherCanRead),
            toWriteChar(e.permissions.otherCanWrite),
            toExecuteChar(e.permissions.otherCanExecute),
            e.linkCount,
            e.owner,
            e.group,
            e.size,
            formatDate(e.modifiedTime),
            e.name);
    }

    /**
     * Any failure, such as a missing token, a permission token shorter than ten characters or a
     * non-numeric link count, is wrapped in an IOException.
     */
    public static ListingEntry parse(String s) throws IOException {
        try {
            Scanner scanner = new Scanner(s).useDelimiter(strings[1]);
            String permissions = scanner.next();
            // Character 0 is the type; characters 1 to 9 are tested against 'r', 'w' and 'x' only,
            // so '-' or any other letter in a slot reads as false, and the special flags are
            // always false.
            char type = permissions.charAt(0);
            PosixFilePermissions posixFilePermissions = new PosixFilePermissions(
                parseReadBit(permissions.charAt(1)),
                parseWriteBit(permissions.charAt(2)),
                parseExecuteBit(permissions.charAt(3)),
                parseReadBit(permissions.charAt(4)),
                parseWriteBit(permissions.charAt(5)),
                parseExecuteBit(permissions.charAt(6)),
                parseReadBit(permissions.charAt(7)),
                parseWriteBit(permissions.charAt(8)),
                parseExecuteBit(permissions.charAt(9)),
                false,
                false,
                false
            );
            int linkCount = scanner.nextInt(10);
            String owner = scanner.next().trim();
            // The group column is optional: when the fourth token is a number, the third is the
            // group and the fourth is the size; when it is not, the group is empty, the third
            // token is the size and the fourth is reused as the first date token.
            String groupOrSize = scanner.next().trim();
            String sizeOrDateMonth = scanner.next().trim();
            Long size = parseLongOrNull(sizeOrDateMonth);
            String group = size != null ? groupOrSize : "";
            // If neither candidate token parses as a number, the size becomes 0 in the returned
            // entry.
            Long fileSize = size != null ? size : parseLongOrNull(groupOrSize);
            String dateDayOfMonth = size != null ? scanner.next() : sizeOrDateMonth;
            String dateYearOrTime = scanner.next();
            String dateDelimiterOrName = scanner.next();
            // The three date tokens are joined through the pattern in strings[0]; a date that
            // matches neither pattern gives 0 instead of an error.
            long modifiedTime = parseDate(String.format(strings[0], dateDayOfMonth, dateYearOrTime, dateDelimiterOrName));
            // The name is the trimmed rest of the line, so a name that contains the delimiter is
            // kept whole.
            String name = scanner.nextLine().trim();
            return new ListingEntry(type, posixFilePermissions, linkCount, owner, group, fileSize != null ? fileSize : 0L, modifiedTime, name);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns null for any non-numeric token instead of throwing, which lets parse test whether a
     * column is a size.
     */
    private static Long parseLongOrNull(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static char toReadChar(boolean bit) {
        return bit ? 'r' : '-';
    }

    private static boolean parseReadBit(char c) {
        return c == 'r';
    }

    private static char toWriteChar(boolean bit) {
        return bit ? 'w' : '-';
    }

    private static boolean parseWriteBit(char c) {
        return c == 'w';
    }

    private static char toExecuteChar(boolean bit) {
        return bit ? 'x' : '-';
    }

    private static boolean parseExecuteBit(char c) {
        return c == 'x';
    }

    /**
     * Builds a new SimpleDateFormat on each call, because that class keeps mutable state and is
     * not safe to share between threads.
     */
    private static String formatDate(long time) {
        return (Clock.elapsedMillis(time) < recentThreshold.toMillis() ? new SimpleDateFormat(recentDateFormat, locale) : new SimpleDateFormat(olderDateFormat, locale))
            .format(new Date(time));
    }

    /**
     * The recent pattern is tried first; on a match the result is moved into the current year, and
     * only when it fails is the older pattern tried.
     */
    private static long parseDate(String time) {
        Date date = tryParseDate(new SimpleDateFormat(recentDateFormat, locale), time);
        if (date != null) {
            Calendar calendar = new GregorianCalendar();
            // The current year is read before setTime, which overwrites every calendar field with
            // the parsed date.
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, currentYear);
            date = calendar.getTime();
        } else {
            date = tryParseDate(new SimpleDateFormat(olderDateFormat, locale), time);
        }
        return date == null ? 0 : date.getTime();
    }

    /**
     * Returns null for any parse exception, which parseDate treats as no match.
     */
    private static Date tryParseDate(DateFormat dateFormat, String time) {
        try {
            return dateFormat.parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    private ListingCodec() {
    }
}
