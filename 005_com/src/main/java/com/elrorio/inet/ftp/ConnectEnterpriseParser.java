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

public class ConnectEnterpriseParser implements FtpFileParser {

    private static final String[] formats;

    // Decodes the string table
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 12;
        int index = -1;
        int key = 2;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, Math.min(index + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = 17;
            index = -1;
            key = 111;
            lastPart = true;
        }
        formats = decoded;
    }

    /**
     * Parses the file content to readable tokens
     *
     * @param reader the reader on the file list
     * @return Enumeration of parsed file content
     * @throws java.io.IOException for handling exceptions
     */
    @Override
    public Enumeration parse(BufferedReader reader) throws IOException {
        Vector list = new Vector();

        String line = null;

        while ((line = reader.readLine()) != null) {
            FtpFile file = null;

            if ((file = parseLine(line)) != null) {
                list.add(file);
            }
        }
        return list.elements();
    }

    /**
     * Gets the date&time of file
     *
     * @param file      ftp file with attributes - date and time
     * @param tz        TimeZone
     * @param aLocale   Locale
     * @return Date&Time of file
     * @throws java.text.ParseException java.ParseException containing the parser
     */
    public Date getDateTime(FtpFile file, TimeZone tz, Locale aLocale) throws ParseException {
        SimpleDateFormat inFormat;
        try {
            inFormat = aLocale == null ? new SimpleDateFormat(formats[0], Locale.US) : new SimpleDateFormat(formats[1], aLocale);
            if (tz != null) inFormat.setTimeZone(tz);
            Date date = inFormat.parse(file.getDate() + " " + file.getTime());
            GregorianCalendar cal = new GregorianCalendar();
            int year = cal.get(GregorianCalendar.YEAR);
            cal.setTime(date);
            cal.set(GregorianCalendar.YEAR, year);
            return cal.getTime();
        } catch (java.text.ParseException e) {
            ;
        }
        if (aLocale == null){
            inFormat = new SimpleDateFormat(formats[4], Locale.US);
        } else {
            return new SimpleDateFormat(formats[5], aLocale).parse(file.getDate() + " " + file.getTime());
        }
        return inFormat.parse(file.getDate() + " " + file.getTime());
    }

    /**
     * Gets the date&time of file
     *
     * @param file  ftp file with attributes - date and time
     * @return Date&Time of file
     * @throws java.text.ParseException java.ParseException containing the parser
     */

    @Override
    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    /**
     * Parses each line of the sent string
     *
     * @param line raw ftp line in dir
     * @return parsed file, or null if the line has too few tokens
     */
    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);
        if (st.countTokens() < 7) {
            return null;
        }
        FtpFile file = new FtpFile("", line, this);
        file.setPermission(st.nextToken()); // token(0);
        st.nextToken();
        file.setOwner(st.nextToken());
        file.setGroup(st.nextToken());
        file.setFilesize(st.nextToken()); // token 4
        file.setDate(st.nextToken() + " " + st.nextToken()); // token 5,6
        String token7 = st.nextToken();
        if (token7.indexOf("") != -1) {
            file.setTime(token7); // token 7
        } else {
            file.setTime(formats[2]);
        }

        StringBuffer buffer = new StringBuffer();
        while (st.hasMoreTokens()) {
            buffer.append(st.nextToken());
            if (st.hasMoreTokens()) buffer.append(" ");
        }

        file.setFilename(buffer.toString());

        return file;
    }

    /**
     * Parses the date of a file, using the current year
     *
     * @param date Date of Filed
     * @return Date of file, or null if it cannot be parsed
     * @throws java.text.ParseException for handling exceptions
     */

    @Override
    public Date getFileDate(String date) throws ParseException {
        Date aDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formats[3], Locale.US);
            aDate = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(aDate);
            calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            aDate = calendar.getTime();
        } catch (ParseException parseEx) {
            ;
        }

        return aDate;
    }

}
