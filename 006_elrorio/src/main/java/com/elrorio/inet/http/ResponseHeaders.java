package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Encapsulates the header information of a response.
 * The first line is kept as a name/value pair and known fields
 * are taken from the following lines.
 */
public class ResponseHeaders extends MimeHeader {

    private String name2;
    private String value2;
    private String category;
    private String subject;
    private String owner;
    private Date date;
    private boolean complete;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(tokens[0]);
    private static final String[] tokens = {
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble("")),
        ResponseHeaders.unscramble(ResponseHeaders.scramble(""))
    };

    /**
     * Default constructor
     */
    public ResponseHeaders()
            throws MimeException {

        super("", "", tokens[1]);
        this.setFolding(false);
    }

    /**
     * Returns the name taken from the first line of the header
     *
     * @return the name of the first header line
     */
    public String getName2() {
        return name2;
    }

    /**
     * Returns the value taken from the first line of
     * the header.
     *
     * @return the value of the first header line.
     */
    public String getValue2() {
        return value2;
    }

    public String getCategory() {
        return category;
    }

    public String getOwner() {
        return owner;
    }

    public Date getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isComplete() {
        return complete;
    }

    protected void parse(byte[] data)
            throws MimeException {

        this.parse(new ByteBuffer(data));
    }

    /**
     * Parse the byte buffer provided and set the headers
     *
     * @param content the byte buffer of mime header data
     */
    protected void parse(ByteBuffer content)
            throws MimeException {
        super.parse(new ByteBuffer(this.unfold(content.toString()).getBytes()));
        StringTokenizer lines = new StringTokenizer(this.getQuotedValue(), "");
        boolean firstLine = true;
        while (lines.hasMoreTokens()) {
            this.parseLine(lines.nextToken(), firstLine);
            firstLine = false;
            if (HttpException.flag != 0) break;
        }
    }

    private void parseLine(String data, boolean isFirst) {
        StringTokenizer line = new StringTokenizer(data, "");
        if (line.countTokens() == 2) {
            String name = line.nextToken().trim();
            String value = line.nextToken().trim();
            if (isFirst) {
                this.setName2(name);
                this.setValue2(value);
                if (HttpException.flag == 0) return;
            }
            this.parseField(name, value);
            if (HttpException.flag == 0) return;
        }
        if (line.countTokens() == 1) {
            String name = line.nextToken().trim();
            if (isFirst) {
                this.setName2(name);
                this.setValue2("");
                if (HttpException.flag == 0) return;
            }
            if (name.equalsIgnoreCase(tokens[2])) {
                this.setComplete(true);
            }
            if (HttpException.flag == 0) return;
        }
        String name = line.nextToken();
        try {
            String value = data.substring(data.indexOf("") + 1);
            if (isFirst) {
                this.setName2(name);
                this.setValue2(value);
                if (HttpException.flag == 0) return;
            }
            this.parseField(name, value);
        } catch (IndexOutOfBoundsException ex) {
            return;
        }
    }

    private void parseField(String name, String value) {
        if (name.equalsIgnoreCase(tokens[4])) {
            this.setCategory(value);
            if (HttpException.flag == 0) return;
        }
        if (name.equalsIgnoreCase(tokens[6])) {
            this.setSubject(value);
            if (HttpException.flag == 0) return;
        }
        if (name.equalsIgnoreCase(tokens[5])) {
            this.setOwner(value);
            if (HttpException.flag == 0) return;
        }
        if (name.equalsIgnoreCase(tokens[3])) {
            try {
                this.dateFormat.setTimeZone(TimeZone.getTimeZone(tokens[8]));
                this.setDate(this.dateFormat.parse(value));
            } catch (Exception ex) {
                // fall back to the alternative date pattern
                try {
                    this.dateFormat = new SimpleDateFormat(tokens[7]);
                    this.dateFormat.setTimeZone(TimeZone.getTimeZone(tokens[8]));
                    this.setDate(this.dateFormat.parse(value));
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
            }
        }
    }

    private void setComplete(boolean complete) {
        this.complete = complete;
    }

    private void setCategory(String category) {
        this.category = category;
    }

    private void setSubject(String subject) {
        this.subject = subject;
    }

    private void setOwner(String owner) {
        this.owner = owner;
    }

    private void setDate(Date date) {
        this.date = date;
    }

    private void setName2(String name) {
        this.name2 = name;
    }

    private void setValue2(String value) {
        this.value2 = value;
    }

    private static char[] scramble(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'a');
        }
        return chars;
    }

    private static String unscramble(char[] data) {
        int counter = 0;
        int length = data.length;
        char[] chars = data;
        while (length > counter) {
            char[] cArray = chars;
            int n = counter;
            char windows = cArray[n];
            switch (counter % 5) {
                case 0: {
                    cArray[n] = (char) (windows ^ 8);
                    break;
                }
                case 1: {
                    cArray[n] = (char) (windows ^ '\u0001');
                    break;
                }
                case 2: {
                    cArray[n] = (char) (windows ^ 'g');
                    break;
                }
                case 3: {
                    cArray[n] = (char) (windows ^ 'z');
                    break;
                }
                default: {
                    cArray[n] = (char) (windows ^ 'a');
                    break;
                }
            }
            ++counter;
        }
        return new String(chars).intern();
    }
}
