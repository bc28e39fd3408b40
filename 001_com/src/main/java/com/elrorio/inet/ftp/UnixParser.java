/*
 * Turns Unix-style FTP directory listing text into FtpFile objects, one per line that has at least
 * seven whitespace-separated fields. parse feeds each line to parseLine, which uses hasMonthAbbrev
 * to decide whether the line carries a group column. parseLine then assigns permission, owner,
 * group, size, date and time, and cuts the file name and any link target out of the raw line.
 * Seven strings decoded once in a static block, shared by every instance, supply the date
 * patterns, the link separator and a default time. The getDateTime and getFileDate helpers turn
 * stored date text back into Date values.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Title: Unix parser
 * <p/>
 * Description: Common Unix FTP directory listing parser.
 *
 */

public class UnixParser implements FtpFileParser {

    private static final int MONTH_COUNT = 12;

    /**
     * Stores a list of strings specific to Unix directory listings
     */
    private static String[] stringTable;
    private Locale locale = Locale.US;

    // [stringTable] initialization
    static {

        // Each of the seven entries is built by XORing every character of a literal with xorKey of
        // its position, then interning it. Index 0 is the link separator, 1 the default time, 2
        // and 3 the getFileDate patterns, 4 the month pattern, and 5 and 6 the getDateTime
        // patterns.
        stringTable = new String[7];
        char[] buffer = null;
        String s = null;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[0] = s;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[1] = s;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[2] = s;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[3] = s;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[4] = s;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[5] = s;
        buffer = "".toCharArray();
        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= xorKey(i);
        }
        s = new String(buffer).intern();
        stringTable[6] = s;

    }

    // XOR value applied to the character at the given position of an encoded string
    private static char xorKey(int index) {

        // The key repeats every five characters, so positions 0 and 5 of a literal get the same
        // value.
        switch(index % 5) {
            case 0:
                return 55;
            case 1:
                return 29;
            case 2:
                return 43;
            case 3:
                return 56;
            default:
                return 29;
        }

    }

    /**
     * Parses Unix file listings and returns a collection of [FtpFile] objects
     * representing the result of the parsed file listing
     *
     * @param reader BufferedReader object containing listing as would be seen from the FTP stream itself
     * @return Returns an Enumeration of [FtpFile] objects representing the parsed listing
     * @exception IOException if an I/O error occurs
     */

    public Enumeration parse(BufferedReader reader) throws IOException {

        // Lines that parseLine rejects, such as a short header line, are dropped, so an empty
        // reader yields an empty enumeration.
        Vector vector = new Vector();
        FtpFile ftpFile = null;

        String line = "";

        while((line = reader.readLine()) != null){

            ftpFile = parseLine(line);

            if(ftpFile != null)
                vector.addElement(ftpFile);

        }

        return vector.elements();

    }

    /*
     *	Convenience method used externally to get a Date object representing
     *	the file's date and time
     */

    public Date getDateTime(FtpFile file, TimeZone tz, Locale locale) throws ParseException {

        String datetime = "";

        Calendar cal = null;
        Date date = null;
        SimpleDateFormat	sdf = null;

        try {

            // A null locale falls back to Locale.US rather than the default locale or the
            // instance's locale field.
            if(locale != null)
                sdf = new SimpleDateFormat(stringTable[6], locale);
            else
                sdf = new SimpleDateFormat(stringTable[6], Locale.US);

            if(tz != null)
                sdf.setTimeZone(tz);

            datetime = file.getDate() + " " + file.getTime();
            date = sdf.parse(datetime);

            cal = new GregorianCalendar();

            // The year is read from a calendar in the default time zone and written over the
            // parsed date's year.
            int currentYear = cal.get(java.util.Calendar.YEAR);

            cal.setTime(date);
            cal.set(java.util.Calendar.YEAR, currentYear);

            date = cal.getTime();

        } catch(ParseException d) {

            // The fallback pattern ignores tz and keeps the parsed year unchanged; a second
            // ParseException propagates to the caller.
            if(locale != null)
                sdf = new SimpleDateFormat(stringTable[5], locale);
            else
                sdf = new SimpleDateFormat(stringTable[5], Locale.US);

            datetime = file.getDate() + " " + file.getTime();
            date = sdf.parse(datetime);

        }

        return date;

    }

    /*
     *	Method used externally to get a Date object representing
     *	the file's date and time
     */

    public Date getDateTime(FtpFile file) throws ParseException {

        return getDateTime(file, null, null);

    }

    // Checks whether the sixth field of the listing line is a month abbreviation
    private boolean hasMonthAbbrev(String line) {

        StringTokenizer tk = null;
        String token = null;
        boolean hasM = false;

        try {

            tk = new StringTokenizer(line);

            // Fields one to five are skipped, and fewer than six fields throws
            // NoSuchElementException, which the catch turns into false.
            for(int i = 0; i < 5; i++)
                token = tk.nextToken();

            token = tk.nextToken().toLowerCase();

            // Only three-character tokens are compared against the formatted month names.
            if(token.length() == 3)
                hasM = isMonthAbbrev(token);

        } catch(Exception q) {

            hasM = false;

        }

        return hasM;

    }

    // Compares the token with the month names formatted for the current locale
    private boolean isMonthAbbrev(String token) {

        Calendar cal = Calendar.getInstance();
        boolean isMonth = false;

        SimpleDateFormat sdf = new SimpleDateFormat(stringTable[4], locale);

        // The day is set to 1 before each month so that a current day such as the 31st cannot roll
        // a shorter month into the next one.
        cal.set(java.util.Calendar.DAY_OF_MONTH, 1);

        for(int i = 0; i < MONTH_COUNT; i++) {

            cal.set(java.util.Calendar.MONTH, (i));

            String month = sdf.format(cal.getTime());

            isMonth = token.equalsIgnoreCase(month);

            if(isMonth)
                break;

        }

        return isMonth;

    }

    private FtpFile parseLine(String line) {

        // A month in the sixth field means the line has nine columns with a group; otherwise the
        // group column is treated as absent.
        boolean hasMonths = hasMonthAbbrev(line);
        FtpFile file = null;
        StringTokenizer tokenizer = new StringTokenizer(line);
        int size = tokenizer.countTokens();
        String token = "";
        String link = "";
        String name = "";

        // Lines with fewer than seven fields get null, which parse skips.
        if(size < 7)
            return null;

        file = new FtpFile("", line, this);

        file.setPermission(tokenizer.nextToken());
        // The second field is read only to advance past it.
        token = tokenizer.nextToken();
        file.setOwner(tokenizer.nextToken());
        // The fourth field is the group when hasMonths is true, and otherwise the size.
        token = tokenizer.nextToken();

        if(hasMonths) {

            file.setGroup(token);
            file.setFilesize(tokenizer.nextToken());

        }else{

            file.setGroup("");
            file.setFilesize(token);

        }

        token = tokenizer.nextToken();
        token += " " + tokenizer.nextToken();
        file.setDate(token);
        token = tokenizer.nextToken();

        // When this check passes the field is kept as the time; otherwise it is appended to the
        // date as a third part and the time becomes stringTable[1].
        if(token.indexOf("") != -1) {

            file.setTime(token);

        } else {

            token = file.getDate() + " " + token;
            file.setDate(token);
            file.setTime(stringTable[1]);

        }

        // The line is rescanned with spaces returned as tokens, so size tracks the exact character
        // offset and spaces inside the file name survive the substring.
        tokenizer = new StringTokenizer(line, " ", true);
        token = "";

        size = 0;

        int externalCount = 0;

        while(tokenizer.hasMoreTokens()) {

            token = tokenizer.nextToken();

            boolean isEmpty = token.equals(" ");

            if(!isEmpty){

                externalCount++;

            }

            size += token.length();

            // The name starts after the eighth non-space field, or after the seventh when no group
            // was set. For "-rw-r--r-- 1 u g 10 Jan 5 12:00 a.txt" with a group, size is 31 after
            // "12:00". The space adds 1, and substring(32) gives "a.txt".
            if(externalCount == 8 || externalCount == 7 && file.getGroup().equals("")) {

                // skip the spaces in front of the file name
                isEmpty = true;
                boolean hasMore = tokenizer.hasMoreTokens();

                while(hasMore && isEmpty) {

                    // The first non-space token ends the loop without adding to size, so size
                    // stops at the first character of the name.
                    token = tokenizer.nextToken();
                    isEmpty = token.equals(" ");

                    if(isEmpty) {

                        hasMore = tokenizer.hasMoreTokens();
                        size++;

                    }

                }

                name = line.substring(size);

                break;

            }

        }

        // Everything from three characters past the separator's start becomes the trimmed link
        // target, and the text before it stays as the name.
        size = name.indexOf(stringTable[0]);

        if(size != -1) {

            link = name.substring(name.indexOf(stringTable[0]) + 3);
            name = name.substring(0, name.indexOf(stringTable[0]));
            file.setLinkTarget(link.trim());

        }

        file.setFilename(name);

        return file;

    }

    public Date getFileDate(String datetime) throws ParseException {

        SimpleDateFormat sdf = null;

        Calendar c = null;
        Date date = null;

        try {

            // Both patterns are parsed with Locale.US, and whichever succeeds has its year
            // replaced by the current year.
            sdf = new SimpleDateFormat(stringTable[3], Locale.US);
            date = sdf.parse(datetime);
            c = Calendar.getInstance();
            c.setTime(date);

            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            c.set(java.util.Calendar.YEAR, currentYear);
            date = c.getTime();

        } catch(ParseException d) {

            sdf = new SimpleDateFormat(stringTable[2], Locale.US);

            date = sdf.parse(datetime);

            c = Calendar.getInstance();
            c.setTime(date);

            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            c.set(java.util.Calendar.YEAR, currentYear);
            date = c.getTime();

        }

        return date;

    }

    /**
     * Only isMonthAbbrev reads this locale; getDateTime takes its locale as an argument instead.
     */
    public void setLocale(Locale locale) {

        this.locale = locale;

    }

}
