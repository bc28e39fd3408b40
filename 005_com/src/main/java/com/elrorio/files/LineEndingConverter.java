package com.elrorio.files;

import com.elrorio.file.FileConversionEvent;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LineReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Line ending converter.
 */
public class LineEndingConverter {

    private static final String NEWLINE = "\n";
    private static final String CARRIAGE_RETURN = "\r";
    private static final String DELIMITER;
    private static final String[] messages;

    private String label;
    private Set<ConversionListener> listeners;

    // Decodes the encoded string table in two parts with different keys.
    static {
        String[] values = new String[5];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\f';
        int position = -1;
        int key = 3;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            values[index++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0004';
            position = -1;
            key = 33;
            lastPart = true;
        }
        messages = values;
        DELIMITER = messages[4];
    }

    public LineEndingConverter(String label) {
        this.label = label;
        listeners = new CopyOnWriteArraySet<ConversionListener>();
    }

    public LineEndingConverter() {
        this(null);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void addListener(ConversionListener listener) {
        ArgChecks.notNull(listener);
        listeners.add(listener);
    }

    public void removeListener(ConversionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Converts from the delimiter to newline convention.
     * @param from source.
     * @param to target.
     * @throws IOException I/O failure during conversion.
     */
    public void convertToNewline(File from, File to) throws IOException {
        convertDelimiters(from, DELIMITER, to, NEWLINE);
    }

    /**
     * Converts to newline convention in-place.
     * @param from source to convert.
     * @throws IOException I/O failure during conversion.
     */
    public void convertToNewlineInPlace(File from) throws IOException {
        convertDelimiters(from, messages[1], from, NEWLINE);
    }

    /**
     * Converts from the delimiter to carriage return convention.
     * @param from source.
     * @param to target.
     * @throws IOException I/O failure during conversion.
     */
    public void convertToCarriageReturn(File from, File to) throws IOException {
        convertDelimiters(from, DELIMITER, to, CARRIAGE_RETURN);
    }

    /**
     * Converts from the delimiter to carriage return convention in-place.
     * @param from source to convert.
     * @throws IOException I/O failure during conversion.
     */
    public void convertToCarriageReturnInPlace(File from) throws IOException {
        convertDelimiters(from, DELIMITER, from, CARRIAGE_RETURN);
    }

    /**
     * Converts from newline to the delimiter.
     * @param from source.
     * @param to target.
     * @throws IOException I/O failure during conversion.
     */
    public void convertFromNewline(File from, File to) throws IOException {
        convertDelimiters(from, NEWLINE, to, DELIMITER);
    }

    /**
     * Converts from newline to the delimiter in-place.
     * @param from source to convert.
     * @throws IOException I/O failure during conversion.
     */
    public void convertFromNewlineInPlace(File from) throws IOException {
        convertDelimiters(from, NEWLINE, from, DELIMITER);
    }

    /**
     * Converts from newline to carriage return convention.
     * @param from source.
     * @param to target.
     * @throws IOException I/O failure during conversion.
     */
    public void newlineToCarriageReturn(File from, File to) throws IOException {
        convertDelimiters(from, NEWLINE, to, CARRIAGE_RETURN);
    }

    /**
     * Converts from newline to carriage return convention in-place.
     * @param from source file.
     * @throws IOException I/O failure during conversion.
     */
    public void newlineToCarriageReturnInPlace(File from) throws IOException {
        convertDelimiters(from, NEWLINE, from, CARRIAGE_RETURN);
    }

    /**
     * Converts from carriage return to the delimiter.
     * @param from source.
     * @param to target.
     * @throws IOException I/O failure during conversion.
     */
    public void carriageReturnToDelimiter(File from, File to) throws IOException {
        convertDelimiters(from, CARRIAGE_RETURN, to, DELIMITER);
    }

    /**
     * Converts from carriage return to the delimiter in-place.
     * @param from source to convert.
     * @throws IOException I/O failure during conversion.
     */
    public void carriageReturnToDelimiterInPlace(File from) throws IOException {
        convertDelimiters(from, CARRIAGE_RETURN, from, DELIMITER);
    }

    /**
     * Converts from carriage return to newline convention.
     * @param from source.
     * @param to target.
     * @throws IOException I/O failure during conversion.
     */
    public void carriageReturnToNewline(File from, File to) throws IOException {
        convertDelimiters(from, CARRIAGE_RETURN, to, NEWLINE);
    }

    /**
     * Converts from carriage return to newline convention in-place.
     * @param from source to convert.
     * @throws IOException I/O failure during conversion.
     */
    public void carriageReturnToNewlineInPlace(File from) throws IOException {
        convertDelimiters(from, CARRIAGE_RETURN, from, NEWLINE);
    }

    public void convertDelimiters(
            File from, String delim1, File to, String delim2)
    throws IOException {
        boolean replace = false;

        if (from.equals(to)) {
            replace = true;
            to = File.createTempFile(
                    Long.toString(System.currentTimeMillis()), messages[3]);
        }

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(out, Charset.defaultCharset()));
            LineReader lr = new LineReader(in, delim1.toCharArray());

            for (String line = null; (line = lr.readLine()) != null; ) {
                writer.write(line);
                if (lr.hasDelimiter()) writer.write(delim2);
            }

            writer.flush();
            writer.close();
            in.close();
            out.close();
            if (replace) {
                new FileUtils().moveFile(to, from);
            }
            fireConverted(from, to);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    public String toString() {
        return messages[2] + label + '\'' + messages[0] + listeners + '}';
    }

    protected void fireConverted(File source, File target) {
        FileConversionEvent event = new FileConversionEvent(this, source, target);
        for (ConversionListener listener : listeners) {
            listener.onConverted(event);
        }
    }
}
