package com.elrorio.inet;

import com.elrorio.util.IOTools;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Event2 implements Comparable {
    private static final String EMPTY = "";
    private static final String PREFIX;
    private static final String SPACE = " ";
    private static final String LINE_END;
    private static final String DEFAULT_VERSION;
    private static final String ALT_VERSION;

    /**
     * Text read before the version line, with each line followed by LINE_END; it may be empty.
     */
    private final String name;
    private final String version;
    private final String status;
    private final String arguments;
    /**
     * Cached output of toString, preset by the parsing constructor so the input line comes back
     * exactly as read.
     */
    private String rawLine = null;

    public static Event2 readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        StringBuffer prefix = new StringBuffer();
        String line;
        // Lines that don't start with PREFIX are kept in order as preamble; the loop ends at the
        // first matching line or at the end of the stream.
        while ((line = IOTools.readLine(stream)) != null && !(line.startsWith(PREFIX))) {
            prefix.append(line).append(LINE_END);
        }
        if (line == null) {
            // Reaching the end of the stream without a PREFIX line raises an IOException, so a
            // partial read never yields an instance.
            throw new IOException(encodedStrings[2]);
        }
        return new Event2(prefix.toString(), line);
    }

    public Event2(String name, String version, String status, String arguments) {
        Assert.notNull(name);
        Assert.notNull(version);
        Assert.notNull(status);
        Assert.notNull(arguments);
        this.name = name;
        this.version = version;
        this.status = status;
        this.arguments = arguments;
    }

    public Event2(String name, String status, String arguments) {
        // Uses DEFAULT_VERSION as the version.
        this(name, DEFAULT_VERSION, status, arguments);
    }

    public Event2(String name, String fullLine) {
        Assert.notNull(name);
        Assert.notNull(fullLine);
        // The line must start with PREFIX, and the Assert calls below reject lines whose
        // separators are missing or found at index zero.
        Assert.isTrue(fullLine.startsWith(PREFIX), encodedStrings[5]);
        this.name = name;
        int versionEnd = fullLine.indexOf(EMPTY);
        Assert.greater(versionEnd, 0L, encodedStrings[4]);

        int statusEnd = fullLine.indexOf(EMPTY, versionEnd + 1);
        Assert.greater(statusEnd, 0L, encodedStrings[3]);

        // argumentsEnd is -1 when no space follows the status; the status then runs to the end of
        // the line and arguments is empty.
        int argumentsEnd = fullLine.indexOf(SPACE, statusEnd + 1);

        version = fullLine.substring(versionEnd + 1, statusEnd);
        status = fullLine.substring(statusEnd + 1, argumentsEnd > -1 ? argumentsEnd : fullLine.length());
        arguments = argumentsEnd > -1 ? fullLine.substring(argumentsEnd + 1) : EMPTY;
        rawLine = fullLine;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

    public String getArguments() {
        return arguments;
    }

    public String toString() {
        // Builds the line once, from PREFIX, version, separator and status, adding a space and the
        // arguments only when arguments isn't empty.
        if (rawLine == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(PREFIX);
            buffer.append(version);
            buffer.append(EMPTY);
            buffer.append(status);
            if (arguments.length() > 0) {
                buffer.append(SPACE);
                buffer.append(arguments);
            }
            rawLine = buffer.toString();
        }
        return rawLine;
    }

    public boolean isCompatibleWith(Event2 other) {
        boolean compatible;
        // Equal versions are compatible, and so are DEFAULT_VERSION and ALT_VERSION in either
        // order; any other pair is not.
        if (this.version.equals(other.version)) {
            compatible = true;
        } else if (this.version.equals(DEFAULT_VERSION) && other.version.equals(ALT_VERSION)) {
            compatible = true;
        } else compatible = this.version.equals(ALT_VERSION) && other.version.equals(DEFAULT_VERSION);

        return compatible;
    }

    public int hashCode() {
        // Depends on the version alone, so instances with the same version hash alike whatever
        // their status or arguments.
        return version.hashCode();
    }

    public int compareTo(Object object) {
        Event2 instance = (Event2) object;
        // Versions are parsed as numbers, so "1.99" sorts before "2.0"; a version that isn't a
        // number throws NumberFormatException.
        return Double.valueOf(this.version).compareTo(Double.valueOf(instance.version));
    }

    public void writeTo(OutputStream stream) throws IOException {
        Assert.notNull(stream);
        // The preamble is written only when a name exists, encoded with the charset named by
        // encodedStrings[1]; the main line uses encodedStrings[0].
        if (name.length() > 0) {
            StringBuffer optionPrefix = new StringBuffer();
            optionPrefix.append(name);
            optionPrefix.append(LINE_END);
            stream.write(optionPrefix.toString().getBytes(encodedStrings[1]));
        }
        StringBuffer currentLine = new StringBuffer();
        currentLine.append(toString());
        currentLine.append(LINE_END);
        stream.write(currentLine.toString().getBytes(encodedStrings[0]));
    }

    private static final String[] encodedStrings;

    static {
        ALT_VERSION = unscramble(toScrambledChars(""));

        PREFIX = unscramble(toScrambledChars(""));

        LINE_END = unscramble(toScrambledChars(""));

        DEFAULT_VERSION = unscramble(toScrambledChars(""));
        // PREFIX and the version constants are assigned before encodedStrings, all during class
        // initialisation.
        encodedStrings = new String[6];

        encodedStrings[0] = unscramble(toScrambledChars(""));

        encodedStrings[1] = unscramble(toScrambledChars(""));

        encodedStrings[2] = unscramble(toScrambledChars(""));

        encodedStrings[3] = unscramble(toScrambledChars(""));

        encodedStrings[4] = unscramble(toScrambledChars(""));

        encodedStrings[5] = unscramble(toScrambledChars(""));
    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is altered, by XORing it with 115.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 115;
            toXor[index] = c;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] toXor = decoded;
            int index = i;
            char c = toXor[index];
            int xorValue;
            // Indexes 0 to 4 use the five values in turn, and index 5 starts again at 89.
            switch (i % 5) {
                case 0:
                    xorValue = 89;
                    break;
                case 1:
                    xorValue = 21;
                    break;
                case 2:
                    xorValue = 73;
                    break;
                case 3:
                    xorValue = 42;
                    break;
                default:
                    xorValue = 115;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        return new String(decoded).intern();
    }
}
