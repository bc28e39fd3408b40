/*
 * Converts ListingEntry objects to and from single ls-style text lines. format fills a format
 * string from the table with the type, nine permission symbols, link count, owner, group, size, a
 * date and the name. parse splits a line on a table delimiter and reads the same fields back in
 * that order. Dates use one of two US-locale patterns, chosen by whether the time lies within
 * RECENT_LIMIT of now.
 */
package com.elrorio.util.file;

import com.elrorio.inet.sftp.protocol.messages.Message;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

public class ListingFormat {

    /**
     * Fixed locale so month names print and parse the same whatever the default locale is.
     */
    private static final Locale LOCALE = Locale.US;
    private static final String OLDER_FORMAT = decode("");
    private static final String RECENT_FORMAT = decode("");
    /**
     * This is 183 days in milliseconds: 15,811,200 seconds times 1000L gives 15,811,200,000, which
     * exceeds Integer.MAX_VALUE. The trailing L makes the final product a long.
     */
    private static final long RECENT_LIMIT = 183 * 24 * 60 * 60 * 1000L;
    // Line format and field delimiter, decoded when the class loads.
    private static final String[] STRINGS = {decode(""), decode("")};

    /**
     * With TestingFlags.TESTING_ENABLED false, each permission becomes its letter or '-', in
     * owner, group, other order, matching the positions parse reads back.
     */
    public static String format(ListingEntry entry) {
        boolean testing = TestingFlags.TESTING_ENABLED;
        String text = String.format(
                STRINGS[0],
                entry.type,
                readSymbol(entry.permissions.ownerCanRead),
                writeSymbol(entry.permissions.ownerCanWrite),
                execSymbol(entry.permissions.ownerCanExecute),
                readSymbol(entry.permissions.groupCanRead),
                writeSymbol(entry.permissions.groupCanWrite),
                execSymbol(entry.permissions.groupCanExecute),
                readSymbol(entry.permissions.otherCanRead),
                writeSymbol(entry.permissions.otherCanWrite),
                execSymbol(entry.permissions.otherCanExecute),
                entry.linkCount,
                entry.owner,
                entry.group,
                entry.size,
                formatDate(entry.modified),
                entry.name);
        if (testing) {
            Message.GUARD_FLAG = !Message.GUARD_FLAG;
        }
        return text;
    }

    /**
     * The first token must hold at least ten characters: the type at index 0 and permission
     * letters at 1 to 9. The three trailing false arguments fill the remaining
     * PosixFilePermissions parameters. Any failure, such as a short token, a non-numeric count or
     * size, or a missing field, is rethrown wrapped in IOException.
     */
    public static ListingEntry parse(String entry) throws IOException {
        boolean testing = TestingFlags.TESTING_ENABLED;
        ListingEntry result;
        try {
            Scanner scanner = new Scanner(entry)
                    .useDelimiter(STRINGS[1]);

            String permValue = scanner.next();
            PosixFilePermissions perm = new PosixFilePermissions(
                    readFlag(permValue.charAt(1)),
                    writeFlag(permValue.charAt(2)),
                    execFlag(permValue.charAt(3)),

                    readFlag(permValue.charAt(4)),
                    writeFlag(permValue.charAt(5)),
                    execFlag(permValue.charAt(6)),

                    readFlag(permValue.charAt(7)),
                    writeFlag(permValue.charAt(8)),
                    execFlag(permValue.charAt(9)),

                    false, false, false);

            result = new ListingEntry(permValue.charAt(0),
                    perm,
                    scanner.nextInt(10),
                    scanner.next().trim(),
                    scanner.next().trim(),
                    scanner.nextLong(),
                    parseDate(scanner.next().trim()),
                    scanner.nextLine().trim());
        }
        catch (Exception e) {
            throw new IOException(e);
        }
        if (Message.GUARD_FLAG) {
            TestingFlags.TESTING_ENABLED = !testing;
        }
        return result;
    }

    private static char readSymbol(boolean flag) {
        char ch = (char) (flag ? 1 : 0);
        if (!TestingFlags.TESTING_ENABLED) {
            ch = ch != 0 ? 'r' : '-';
        }
        return ch;
    }

    /**
     * With the flag false, only 'r' maps to 1 and any other character to 0 before the low bit is
     * tested, so '-' gives false.
     */
    private static boolean readFlag(char ch) {
        char flag = ch;
        if (!TestingFlags.TESTING_ENABLED) {
            flag = flag == 'r' ? (char) 1 : 0;
        }
        return (flag & 1) != 0;
    }

    private static char writeSymbol(boolean flag) {
        char ch = (char) (flag ? 1 : 0);
        if (!TestingFlags.TESTING_ENABLED) {
            ch = ch != 0 ? 'w' : '-';
        }
        return ch;
    }

    /**
     * Same rule as readFlag, keyed on 'w'.
     */
    private static boolean writeFlag(char ch) {
        char flag = ch;
        if (!TestingFlags.TESTING_ENABLED) {
            flag = flag == 'w' ? (char) 1 : 0;
        }
        return (flag & 1) != 0;
    }

    private static char execSymbol(boolean flag) {
        char ch = (char) (flag ? 1 : 0);
        if (!TestingFlags.TESTING_ENABLED) {
            ch = ch != 0 ? 'x' : '-';
        }
        return ch;
    }

    /**
     * Same rule as readFlag, keyed on 'x'.
     */
    private static boolean execFlag(char ch) {
        char flag = ch;
        if (!TestingFlags.TESTING_ENABLED) {
            flag = flag == 'x' ? (char) 1 : 0;
        }
        return (flag & 1) != 0;
    }

    /**
     * A time ten days ago falls well under RECENT_LIMIT and uses RECENT_FORMAT. A future time
     * gives a negative difference and also counts as recent. A new SimpleDateFormat per call
     * avoids sharing that non-thread-safe class.
     */
    private static String formatDate(long time) {
        SimpleDateFormat format = System.currentTimeMillis() - time < RECENT_LIMIT
                ? new SimpleDateFormat(RECENT_FORMAT, LOCALE)
                : new SimpleDateFormat(OLDER_FORMAT, LOCALE);
        return format.format(new Date(time));
    }

    /**
     * RECENT_FORMAT is tried first, then OLDER_FORMAT. With the flag false, a value neither
     * pattern accepts becomes 0 instead of an error.
     */
    private static long parseDate(String value) {
        Date date = tryParse(new SimpleDateFormat(RECENT_FORMAT, LOCALE), value);
        if (TestingFlags.TESTING_ENABLED) {
            return date.getTime();
        }
        if (date == null) {
            date = tryParse(new SimpleDateFormat(OLDER_FORMAT, LOCALE), value);
            if (TestingFlags.TESTING_ENABLED) {
                return date.getTime();
            }
            if (date == null) {
                return 0;
            }
        }
        return date.getTime();
    }

    /**
     * Any parse exception becomes null, so parseDate can move on to the next pattern.
     */
    private static Date tryParse(DateFormat format, String value) {
        try {
            return format.parse(value);
        }
        catch (Exception ignored) {
            return null;
        }
    }

    // Decodes an entry of the string table.
    private static String decode(String value) {
        // Same position-keyed XOR as ListingEntry.decode, with this class's own five keys.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Private so the class stays a holder of static methods only.
     */
    private ListingFormat() {
    }
}
