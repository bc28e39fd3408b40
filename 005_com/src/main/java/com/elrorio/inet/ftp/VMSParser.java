/*
 * Turns a VMS-style FTP directory listing into FtpFile records and converts their date and time
 * text into Date values. parse reads the listing line by line, drops lines that match its skip
 * tests, joins an entry spread over several lines, and hands each entry to parseLine. parseLine
 * walks the entry from left to right and cuts off one field at a time from a shrinking remainder:
 * name and directory flag, a digit run, the block count, date, time, group and owner, and
 * permission. All date patterns and marker texts come from the STRINGS table, which the static
 * initializer fills once when the class loads.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
* The parser for VMS Servers.
*/

public class VMSParser implements FtpFileParser
{
    /**
     * Seven texts built by the static initializer. Indexes 0, 2 and 6 are used as SimpleDateFormat
     * patterns, and the others are markers that parse and parseLine test text against.
     */
    private static final String[] STRINGS;

    /**
     * Sizes in the listing are counted in blocks, so parseLine multiplies the count by this to get
     * bytes.
     */
    private static final int BLOCK_SIZE = 512;

    @Override
    public Enumeration parse(BufferedReader reader) throws IOException
    {
        // A Vector is used because the method returns its Enumeration.
        Vector<FtpFile> files = new Vector<FtpFile>();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.equals("")
                    || line.startsWith(STRINGS[5])
                    || line.startsWith(STRINGS[4])
                    || line.endsWith("")) {
                continue;
            }
            FtpFile file;
            if (line.endsWith("")) {
                file = this.parseLine(line);
            }
            else if (!line.endsWith("")) {
                // the entry continues on the following lines
                StringBuffer buffer = new StringBuffer(line);
                String next;
                // Appends the following lines until one passes the end test or the reader runs
                // out. A last entry cut short by end of input is still parsed from what was read.
                while ((next = reader.readLine()) != null) {
                    buffer.append(next);
                    if (next.endsWith("")) {
                        break;
                    }
                }
                file = this.parseLine(buffer.toString());
            }
            else {
                file = this.parseLine(line);
            }
            // parseLine returns null when the entry has no separator, and such entries are left
            // out of the result.
            if (file != null) {
                files.addElement(file);
            }
        }
        return files.elements();
    }

    /**
     * Joins the stored date and time with a space and parses them with pattern STRINGS[0]. A
     * missing date or time yields null, while text the pattern rejects throws ParseException.
     */
    public Date getDateTime(final FtpFile ftpFile, final TimeZone timeZone, final Locale locale) throws ParseException {
        final String s = STRINGS[0];
        final String date = ftpFile.getDate();
        final String time = ftpFile.getTime();
        if (date == null || time == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat;
        // Without a locale the US locale is used, so the result does not depend on the JVM default
        // locale.
        if (locale != null) {
            simpleDateFormat = new SimpleDateFormat(s, locale);
        }
        else {
            simpleDateFormat = new SimpleDateFormat(s, Locale.US);
        }
        // With no time zone the formatter keeps the JVM default zone.
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.parse(ftpFile.getDate() + " " + ftpFile.getTime());
    }

    @Override
    public Date getDateTime(final FtpFile ftpFile) throws ParseException {
        // Delegates with the US locale and the default time zone.
        return this.getDateTime(ftpFile, null, null);
    }

    /**
     * Each section scans rest and sets n to where it stopped. rest is then cut at n and n reset to
     * 0, so the next section starts where the previous one ended. Most sections swallow their own
     * exceptions, so a malformed field stays unset instead of rejecting the whole entry.
     */
    private FtpFile parseLine(String s) {
        FtpFile ftpFile = null;
        boolean directory = false;
        String version = "";
        String size = "";
        String date = "";
        String time = "";
        String permission = "";
        String rest = null;
        int n = 0;
        final int index = s.indexOf("");
        if (index == -1) {
            return null;
        }

        // name and directory flag
        try {
            // Everything before the separator is the name. When it ends with the directory marker,
            // the name is cut at the first occurrence of STRINGS[3].
            String name = s.substring(0, index);
            if (name.trim().endsWith(STRINGS[1])) {
                directory = true;
                name = name.substring(0, name.indexOf(STRINGS[3]));
            }
            // The file keeps the whole raw entry as well as the name.
            ftpFile = new FtpFile(name, s, this);
            ftpFile.setDirectory(directory);
        }
        catch (Exception ex) {
            // the entry stays without a file
        }

        // leading digits after the name
        try {
            // Collects the digits right after the separator into version. n points just past the
            // first non-digit character.
            rest = s.substring(index + 1);
            for (int i = 0; i < rest.length(); ++i) {
                final char c = rest.charAt(i);
                if (Character.isDigit(c)) {
                    version = version + c;
                }
                else {
                    n = i + 1;
                    break;
                }
            }
            // n stays 0 only when every character is a digit, and then the cut keeps just the last
            // character.
            if (n == 0) {
                n = rest.length() - 1;
            }
        }
        catch (Exception ex) {
        }
        finally {
            // Runs even when the scan throws, so the later sections still see the remainder past
            // the digits.
            if (rest != null) {
                rest = rest.substring(n);
            }
            n = 0;
        }

        // size in blocks, up to the '/' of the used/allocated pair
        boolean slashSeen = false;
        // Only digits before '/' count toward size, and the count after '/' is skipped up to the
        // next whitespace. For example, rest " 12/15 x" gives size "12", with n at the space after
        // 15.
        for (int i = 0; i < rest.length(); ++i) {
            final char c = rest.charAt(i);
            if (!slashSeen) {
                if (c == '/') {
                    slashSeen = true;
                }
                else if (Character.isWhitespace(c)) {
                    if (size.length() > 0) {
                        n = i;
                        break;
                    }
                }
                else if (Character.isDigit(c)) {
                    size = size + c;
                }
            }
            else if (Character.isWhitespace(c)) {
                n = i;
                break;
            }
        }
        if (ftpFile != null) {
            try {
                // The multiplication is done as long so that large block counts do not overflow
                // int. For example, 12 blocks give 6144 bytes. When size is empty or not a number,
                // parsing stops here and the entry keeps only its name and directory flag.
                ftpFile.setFilesize(Long.toString((long) BLOCK_SIZE * Integer.parseInt(size)));
            }
            catch (Exception ex) {
                return ftpFile;
            }
        }
        // If no whitespace ended the scan, n is still 0 and rest is not shortened.
        rest = rest.substring(n);
        n = 0;

        // date
        for (int i = 0; i < rest.length(); ++i) {
            final char c = rest.charAt(i);
            if (Character.isWhitespace(c)) {
                if (date.length() > 0) {
                    n = i;
                    break;
                }
            }
            else {
                date = date + c;
            }
        }
        ftpFile.setDate(date);
        rest = rest.substring(n);
        n = 0;

        // time
        try {
            for (int i = 0; i < rest.length(); ++i) {
                final char c = rest.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (time.length() > 0) {
                        n = i;
                        break;
                    }
                }
                else {
                    time = time + c;
                }
            }
            ftpFile.setTime(time);
        }
        catch (Exception ex) {
        }
        finally {
            rest = rest.substring(n);
            n = 0;
        }

        // group and owner
        try {
            String token = "";
            for (int i = 0; i < rest.length(); ++i) {
                final char c = rest.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (token.length() > 0) {
                        n = i;
                        break;
                    }
                }
                else {
                    token = token + c;
                }
            }
            // Drops the first and last character of the token and splits the inside at the first
            // separator: group is the part before it and owner the part after it. A token shorter
            // than two characters throws, which leaves group and owner unset.
            final String account = token.substring(1, token.length() - 1);
            final String group = account.substring(0, account.indexOf(""));
            final String owner = account.substring(account.indexOf("") + 1);
            ftpFile.setGroup(group);
            ftpFile.setOwner(owner);
        }
        catch (Exception ex) {
        }
        finally {
            rest = rest.substring(n);
            n = 0;
        }

        // permission
        try {
            for (int i = 0; i < rest.length(); ++i) {
                final char c = rest.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (permission.length() > 0) {
                        n = i;
                        break;
                    }
                }
                else {
                    permission = permission + c;
                }
            }
            ftpFile.setPermission(permission);
        }
        catch (Exception ex) {
        }
        finally {
            // Permission is the last field read, so nothing after it is used.
            rest = rest.substring(n);
        }
        return ftpFile;
    }

    /**
     * Tries pattern STRINGS[6] first and falls back to STRINGS[2]. Only the ParseException from
     * the fallback reaches the caller.
     */
    @Override
    public Date getFileDate(String s) throws ParseException {
        Date date;
        try {
            date = new SimpleDateFormat(STRINGS[6], Locale.US).parse(s);
        }
        catch (ParseException ex) {
            date = new SimpleDateFormat(STRINGS[2], Locale.US).parse(s);
        }
        return date;
    }

    static {
        // decodes the string table from two length-prefixed parts
        final String[] strings = new String[7];
        int n = 0;
        String string = "";
        int length = "".length();
        char c = '\u0010';
        int n2 = -1;
        int key = 86;
        boolean lastPart = false;
        // Each pass takes a segment whose length comes from the character just before it. Every
        // character in the segment is XORed with the key and with a mask chosen by its position,
        // and the result is stored interned. When the first part is used up, the second part
        // starts with its own first length and key, and the loop ends after that part.
        while (true) {
            n2++;
            final char[] charArray = string.substring(n2, Math.min(n2 + c, string.length())).toCharArray();
            for (int n4 = 0; n4 < charArray.length; ++n4) {
                int mask;
                switch (n4 % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                // The mask repeats every seven characters, and the key differs between the two
                // parts.
                charArray[n4] = (char) (charArray[n4] ^ (key ^ mask));
            }
            strings[n++] = new String(charArray).intern();
            n2 += c;
            if (n2 < length) {
                c = string.charAt(n2);
                continue;
            }
            if (lastPart) {
                break;
            }
            string = "";
            length = "".length();
            c = '\t';
            n2 = -1;
            key = 46;
            lastPart = true;
        }
        // The table is assigned only once it is complete, which satisfies the rule that a final
        // static field is set exactly once.
        STRINGS = strings;
    }
}
