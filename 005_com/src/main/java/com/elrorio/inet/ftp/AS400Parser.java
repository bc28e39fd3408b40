package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parser for AS/400 directory listings.
 */

public class AS400Parser implements FtpFileParser {

    private static final String[] patterns;
    private static final String directoryMarker;
    private static final String totalMarker;

    // Decodes the string table
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 8;
        int index = -1;
        int key = 73;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, Math.min(index + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 37;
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
            key = 13;
            lastPart = true;
        }
        patterns = decoded;
        totalMarker = patterns[7];
        directoryMarker = patterns[3];
    }

    /**
     * Parse the list of file content into readable tokens
     *
     * @param reader  the reader on the file list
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
     * Parses each line of the sent string
     *
     * @param line  raw ftp line in dir
     *
     * @return parsed file, or null if the line is skipped
     */
    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);

        if (st.countTokens() < 6) {
            return null;
        }

        FtpFile file = new FtpFile("", line, this);

        file.setGroup(st.nextToken());                   // token(0);
        file.setFilesize(st.nextToken());                // token(1);
        file.setDate(st.nextToken());                    // token(2);
        file.setTime(st.nextToken());                    // token(3);
        String token5 = st.nextToken();                  // token(4);

        if (isSkipped(token5)) {
            return null;
        }

        file.setDirectory(isDirectory(token5));
        file.setFilename(joinTokens(st));

        return file;
    }

    private String joinTokens(StringTokenizer st){
        String name =  "";
        while (st.hasMoreElements()) {
            name += " " + st.nextToken() ;
        }
        name = name.trim();

        return name;
    }

    private boolean isDirectory(String token){
        return !token.startsWith(patterns[3]);
    }

    private boolean isSkipped(String s){
        return (!s.equals(patterns[1])) && (!s.equals(patterns[5]));
    }

    /**
     * Parses the date of a file
     *
     * @param date  date of Filed
     * @return  Date of file
     * @throws java.text.ParseException for handling exceptions
     */

    @Override
    public Date getFileDate(String date) throws ParseException {
        Date aDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(patterns[0]);
            aDate = format.parse(date);
        } catch (ParseException parseEx) {
            SimpleDateFormat format = new SimpleDateFormat(patterns[4]);
            aDate = format.parse(date);
        }
        return aDate;
    }

    /**
     * Gets the date&time of file
     *
     * @param file  ftp file with attributes - date and time
     * @return  Date&Time of file
     * @throws java.text.ParseException java.ParseException containing the
     *                                  parser
     */

    @Override
    public Date getDateTime(FtpFile file) throws ParseException {
        Date aDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(patterns[6]);
            aDate = format.parse(file.getDate() + " " + file.getTime());
        } catch (ParseException parseEx) {
            SimpleDateFormat format = new SimpleDateFormat(patterns[2]);
            aDate = format.parse(file.getDate() + " " + file.getTime());
        }
        return aDate;
    }

}
