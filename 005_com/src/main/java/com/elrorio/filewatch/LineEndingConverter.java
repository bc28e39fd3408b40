package com.elrorio.filewatch;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.LineReader;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;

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
 * Converts between line ending types (LF, CR and one further stored line ending).
 * Input files are always left intact, unless both source and destination names match.
 *
 * Can only convert one line ending type at a time. Does not support detection of multiple line endings in a single file.
 */
public class LineEndingConverter {

    private static final String OTHER_ENDING;
    private static final String LF = "\n";
    private static final String CR = "\r";

    private String label;
    private Set<LineEndingListener> listeners;

    public LineEndingConverter(String label) {
        this.label = label;
        this.listeners = new CopyOnWriteArraySet<LineEndingListener>();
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

    public void addListener(LineEndingListener listener) {
        ArgChecks.check(listener);

        listeners.add(listener);
    }

    public void removeListener(LineEndingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Converts the other line endings from source into LF and copies to destination.
     *
     * @param source A source file to convert.
     * @param destination A destination file to copy converted source to.
     * @throws IOException If an I/O error occurs.
     */
    public void otherToLf(File source, File destination) throws IOException {
        convert(source, OTHER_ENDING, destination, LF);
    }

    /**
     * Converts the other line endings into LF and writes contents back to source.
     *
     * @param source A source file to convert and write back to.
     * @throws IOException If an I/O error occurs.
     */
    public void otherToLfInPlace(File source) throws IOException {
        convert(source, OTHER_ENDING, source, LF);
    }

    /**
     * Converts the other line endings from source into CR and copies to destination.
     *
     * @param source A source file to convert.
     * @param destination A destination file to copy converted source to.
     * @throws IOException If an I/O error occurs.
     */
    public void otherToCr(File source, File destination) throws IOException {
        convert(source, OTHER_ENDING, destination, CR);
    }

    /**
     * Converts the other line endings into CR and writes contents back to source.
     *
     * @param source A source files to convert and write back to.
     * @throws IOException If an I/O error occurs.
     */
    public void otherToCrInPlace(File source) throws IOException {
        convert(source, OTHER_ENDING, source, CR);
    }

    /**
     * Converts LF endings from source into the other line ending and copies to destination.
     *
     * @param source A source file to convert.
     * @param destination A destination file to copy converted source to.
     * @throws IOException If an I/O error occurs.
     */
    public void lfToOther(File source, File destination) throws IOException {
        convert(source, LF, destination, OTHER_ENDING);
    }

    /**
     * Converts LF endings into the other line ending and writes contents back to source.
     *
     * @param source A source files to convert and write back to.
     * @throws IOException If an I/O error occurs.
     */
    public void lfToOtherInPlace(File source) throws IOException {
        convert(source, LF, source, OTHER_ENDING);
    }

    /**
     * Converts LF endings from source into CR and copies to destination.
     *
     * @param source A source file to convert.
     * @param destination A destination file to copy converted source to.
     * @throws IOException If an I/O error occurs.
     */
    public void lfToCr(File source, File destination) throws IOException {
        convert(source, LF, destination, CR);
    }

    /**
     * Converts LF endings into CR and writes contents back to source.
     *
     * @param source A source files to convert and write back to.
     * @throws IOException If an I/O error occurs.
     */
    public void lfToCrInPlace(File source) throws IOException {
        convert(source, LF, source, CR);
    }

    /**
     * Converts CR endings from source into the other line ending and copies to destination.
     *
     * @param source A source file to convert.
     * @param destination A destination file to copy converted source to.
     * @throws IOException If an I/O error occurs.
     */
    public void crToOther(File source, File destination) throws IOException {
        convert(source, CR, destination, OTHER_ENDING);
    }

    /**
     * Converts CR endings into the other line ending and writes contents back to source.
     *
     * @param source A source files to convert and write back to.
     * @throws IOException If an I/O error occurs.
     */
    public void crToOtherInPlace(File source) throws IOException {
        convert(source, CR, source, OTHER_ENDING);
    }

    /**
     * Converts CR endings from source into LF and copies to destination.
     *
     * @param source A source file to convert.
     * @param destination A destination file to copy converted source to.
     * @throws IOException If an I/O error occurs.
     */
    public void crToLf(File source, File destination) throws IOException {
        convert(source, CR, destination, LF);
    }

    /**
     * Converts CR endings into LF and writes contents back to source.
     *
     * @param source A source files to convert and write back to.
     * @throws IOException If an I/O error occurs.
     */
    public void crToLfInPlace(File source) throws IOException {
        convert(source, CR, source, LF);
    }

    /**
     * Converts a single type of line ending.
     *
     * @param source A source file to convert.
     * @param sourceDelimiter Delimiter of the source file's line ending.
     * @param destination A destination file to copy converted source to.
     * @param newDelimiter Delimiter written in place of the source delimiter.
     * @throws IOException If an I/O error occurs.
     */
    public void convert(File source, String sourceDelimiter, File destination, String newDelimiter) throws IOException {
        int flag = WatchState.flag;
        boolean inPlace = false;

        File output;
        if (flag != 0) {
            output = source;
        } else if (source.equals(destination)) {
            inPlace = true;
            long name = System.currentTimeMillis();
            output = File.createTempFile(Long.toString(name), STRINGS[2]);
        } else {
            output = destination;
        }

        FileInputStream input = null;
        FileOutputStream out = null;

        try {
            input = new FileInputStream(source);
            out = new FileOutputStream(output);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, Charset.defaultCharset()));

            LineReader reader = new LineReader(input, sourceDelimiter.toCharArray());
            do {
                String line;
                if ((line = reader.readLine()) != null) {
                    writer.write(line);

                    if (!reader.hasDelimiter()) {
                        continue;
                    }
                    writer.write(newDelimiter);
                    if (flag != 0) {
                        break;
                    }
                    if (flag == 0) {
                        continue;
                    }
                    Message.flag = !Message.flag;
                }

                writer.flush();
                writer.close();
                input.close();
                out.close();
                break;
            } while (true);
            if (flag != 0) {
                return;
            }
            if (inPlace) {
                new FileCopier().copy(output, destination);
            }
            fireConverted(source, output);
        } catch (Throwable e) {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(out);
            throw e;
        }
        IoUtils.closeQuietly(input);
        IoUtils.closeQuietly(out);
    }

    @Override
    public String toString() {
        return STRINGS[0] + label + '\'' + STRINGS[1] + listeners + '}';
    }

    protected void fireConverted(File source, File converted) {
        int flag = WatchState.flag;
        ConversionEvent event = new ConversionEvent(this, source, converted);
        for (LineEndingListener listener : listeners) {
            listener.onConversion(event);
            if (flag != 0) {
                break;
            }
        }
    }

    private static final String[] STRINGS;

    // Decodes the stored line ending and the string table.
    static {
        String[] strings = new String[3];
        String ending = null;
        int slot = 0;
        String text = "";
        int state = 2;
        while (true) {
            char[] chars = text.toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int value = chars[index];
                switch (index % 5) {
                default:
                    value ^= 0x73;
                    break;

                case 0:
                    value ^= 3;
                    break;

                case 1:
                    value ^= 0x1c;
                    break;

                case 2:
                    value ^= 0x4f;
                    break;

                case 3:
                    value ^= 0x5e;
                    break;
                }
                chars[index] = (char) value;
            }

            text = new String(chars).intern();
            switch (state) {
            case 0:
                strings[slot] = text;
                slot = 2;
                text = "";
                state = 1;
                continue;

            case 1:
                strings[slot] = text;
                break;

            case 2:
                ending = text;
                text = "";
                state = -1;
                continue;

            default:
                strings[slot] = text;
                slot = 1;
                text = "";
                state = 0;
                continue;
            }
            break;
        }
        OTHER_ENDING = ending;
        STRINGS = strings;
    }
}
