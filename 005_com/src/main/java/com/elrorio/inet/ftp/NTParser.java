package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A directory entry parser used for processing Windows FTPFiles
 */
public class NTParser implements FtpFileParser {

    private UnixParser unixParser;

    public NTParser() {
        unixParser = null;
    }

    /**
     * This method returns an enumeration which contains FTPFile
     * objects that were parsed. If the first line of the listing
     * does not start with a digit, the listing is parsed as Unix.
     *
     * @param r using this as reader to read the FTPFiles from the server.
     * @return Enumeration This contains the parsed files
     * @throws java.io.IOException An error occurred while using the reader.
     */
    @Override
    public Enumeration parse(BufferedReader r) throws IOException {
        String line;
        Vector v = new Vector();

        if ((line = r.readLine()) != null) {
            // It is possible that the first char is a day, if so it is
            // NT style parsing content, otherwise it is parsed using
            // unix type reading.
            if (Character.isDigit(line.charAt(0))) {
                FtpFile newfile = parseLine(line);
                if (newfile != null) {
                    v.addElement(newfile);
                }
            } else {
                StringBuffer directory = new StringBuffer();
                directory.append(line).append(strings[6]);
                while ((line = r.readLine()) != null) {
                    directory.append(line).append(strings[2]);
                }

                BufferedReader reader = new BufferedReader(new StringReader(directory.toString()));

                unixParser = new UnixParser();
                return unixParser.parse(reader);
            }
        }

        while ((line = r.readLine()) != null) {
            FtpFile newFile = parseLine(line);

            if (newFile != null)
                v.addElement(newFile);
        }
        return v.elements();
    }

    /**
     * Get the current datetime for a FTPFile. This returns a
     * java.util.Date object initiated with the date and time
     * recorded with the file.
     *
     * @param file    FTPFile object. Indicates the file that contains the timestamp
     * @param tz      TimeZone object.
     * @param locale Locale object indicating the locale that should be used
     * @return Date This is the date timestamp of the specified file
     * @throws java.text.ParseException Date format parse exception
     */
    public Date getDateTime(FtpFile file, TimeZone tz, Locale locale) throws ParseException {
        if (unixParser == null) {
            SimpleDateFormat df;
            if (locale != null)
                df = new SimpleDateFormat(strings[3], locale);
            else
                df = new SimpleDateFormat(strings[0], Locale.US);
            if (tz != null) {
                df.setTimeZone(tz);
            }
            String timestamp = file.getDate() + " " + file.getTime();
            java.util.Date t = df.parse(timestamp);
            return t;
        } else {

            return unixParser.getDateTime(file, tz, locale);
        }
    }

    /**
     * Get the current datetime for a FTPFile. This returns a
     * java.util.Date object initiated with the date and time
     * recorded with the file. The default timezone is used
     * and the locale is US
     *
     * @param file The FTPFile that contains the date and time
     * @return Date This is the timestamp of the file with the
     *         default tz and locale
     * @throws java.text.ParseException Date format parse exception
     */
    @Override
    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    private FtpFile parseLine(String line) {
        StringTokenizer st;
        FtpFile newFile;

        st = new StringTokenizer(line);
        newFile = new FtpFile("", line, this);

        // first token is the date
        newFile.setDate(st.nextToken());

        // second token is the time
        newFile.setTime(st.nextToken());

        // third token is either the directory marker or a size.
        String tmpstr = st.nextToken();
        if (tmpstr.equalsIgnoreCase(strings[4])) {
            newFile.setDirectory(true);
        } else {
            newFile.setFilesize(tmpstr);
        }

        newFile.setFilename(extractFilename(line));
        return newFile;
    }

    private String extractFilename(String line) {
        FtpFile newFile = null;
        return line.substring(findNameStart(line));
    }

    // Returns the index at which the fourth non-space token of the line starts.
    private int findNameStart(String line) {
        StringTokenizer s;
        boolean b1;
        int i, j, k;
        String str;

        str = "";
        j = 0;

        s = new StringTokenizer(line, " ", true);

        i = 0;

        while (s.hasMoreElements()) {
            str = s.nextToken();
            b1 = str.equals(" ");

            if (b1) {
                i++;
            } else {
                j++;

                if (j < 4) {
                    k = str.length();
                    i += k;
                } else {
                    break;
                }
            }
        }

        return i;
    }

    /**
     * This method will return the date in the specified string.
     * The date string is first parsed with the primary date format;
     * if unsuccessful, it is parsed with the alternate date format.
     * When the listing was parsed as Unix, the Unix parser is used.
     *
     * @param filedate Date information in the form of a string
     * @return Date The parsed date
     * @throws java.text.ParseException Date format parse exception
     */
    @Override
    public Date getFileDate(String filedate) throws ParseException {
        if (unixParser == null) {
            Date t;
            SimpleDateFormat df1 = new SimpleDateFormat(strings[1]);
            try {
                t = df1.parse(filedate);
            } catch (ParseException pe) {
                df1 = new SimpleDateFormat(strings[5]);
                t = df1.parse(filedate);
            }

            return t;
        }

        return unixParser.getFileDate(filedate);
    }

    private static final String strings[];

    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int chunkLength = 15;
        int key = 118;
        boolean secondBlock = false;
        int pos = 0;
        while (true) {
            // each chunk is XOR-masked with the block key and a repeating 7-step pattern
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                // the length of the next chunk precedes it
                chunkLength = data.charAt(pos);
                pos++;
            } else if (!secondBlock) {
                secondBlock = true;
                data = "";
                chunkLength = 8;
                key = 75;
                pos = 0;
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
