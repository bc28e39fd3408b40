/*
 * Rewrites the line delimiters of a file, turning the crlf constant, "\n" or "\r" into one of the
 * other two. The output goes to a second file or, for the InPlace variants, back over the source
 * by way of a temporary file. Every named conversion method hands off to convertLines.
 * convertLines reads with a LineReader that splits on the source delimiter and writes each line
 * through a default-charset writer. Registered ConversionListeners are then told synchronously
 * through fireConversion.
 */
package com.elrorio.lines;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.LineReader;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LineConverter {

    private static final String crlf;
    private static final String lf = "\n";
    private static final String cr = "\r";
    private String name;
    private Set<ConversionListener> listeners;
    private static final String texts[];

    public LineConverter(String s) {
        name = s;
        // A copy-on-write set makes fireConversion iterate over a snapshot, so listeners added or
        // removed during an event only take part from the next one.
        listeners = new CopyOnWriteArraySet<ConversionListener>();
    }

    public LineConverter() {
        this(null);
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public void addListener(ConversionListener conversionlistener) {
        // Null listeners are rejected up front. Adding the same listener twice keeps a single
        // entry, so it is notified once.
        ArgChecks.checkNotNull(conversionlistener);
        listeners.add(conversionlistener);
    }

    public void removeListener(ConversionListener conversionlistener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(conversionlistener);
    }

    public void crlfToLf(File file, File file1)
            throws IOException {
        convertLines(file, crlf, file1, "\n");
    }

    public void crlfToLfInPlace(File file)
            throws IOException {
        convertLines(file, crlf, file, "\n");
    }

    public void crlfToCr(File file, File file1)
            throws IOException {
        convertLines(file, crlf, file1, "\r");
    }

    public void crlfToCrInPlace(File file)
            throws IOException {
        convertLines(file, crlf, file, "\r");
    }

    public void lfToCrlf(File file, File file1)
            throws IOException {
        convertLines(file, "\n", file1, crlf);
    }

    public void lfToCrlfInPlace(File file)
            throws IOException {
        convertLines(file, "\n", file, crlf);
    }

    public void lfToCr(File file, File file1)
            throws IOException {
        convertLines(file, "\n", file1, "\r");
    }

    public void lfToCrInPlace(File file)
            throws IOException {
        convertLines(file, "\n", file, "\r");
    }

    public void crToCrlf(File file, File file1)
            throws IOException {
        convertLines(file, "\r", file1, crlf);
    }

    public void crToCrlfInPlace(File file)
            throws IOException {
        convertLines(file, "\r", file, crlf);
    }

    public void crToLf(File file, File file1)
            throws IOException {
        convertLines(file, "\r", file1, "\n");
    }

    public void crToLfInPlace(File file)
            throws IOException {
        convertLines(file, "\r", file, "\n");
    }

    public void convertLines(File file, String s, File file1, String s1)
            throws IOException {
        boolean disabled = Flags.disabled;
        boolean useTempFile = false;
        File candidate = file;
        File output;
        if (!disabled) {
            // converting a file onto itself goes through a temporary file
            if (candidate.equals(file1)) {
                useTempFile = true;
                // The millisecond count, written in decimal, is far longer than the three
                // characters createTempFile requires of a prefix. The file goes in the default
                // temporary directory, not next to file1.
                output = File.createTempFile(Long.toString(System
                        .currentTimeMillis()), texts[2]);
            } else {
                // With distinct source and target, the target is written directly and no move
                // follows.
                candidate = file1;
                output = candidate;
            }
        } else {
            output = candidate;
        }
        FileInputStream inputstream = null;
        FileOutputStream fileoutputstream = null;
        try {
            inputstream = new FileInputStream(file);
            fileoutputstream = new FileOutputStream(output);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileoutputstream, Charset.defaultCharset()));
            LineReader linereader = new LineReader(inputstream, s
                    .toCharArray());
            String line;
            writing: {
                while ((line = linereader.readLine()) != null) {
                    writer.write(line);
                    // Only the last line can lack a delimiter, and skipping s1 for it keeps an
                    // unterminated tail unterminated. For example, "a\nb" converted from "\n" to
                    // "\r" becomes "a\rb", not "a\rb\r".
                    if (!linereader.hasDelimiter())
                        continue;
                    writer.write(s1);
                    if (disabled)
                        break writing;
                    if (!disabled)
                        continue;
                    Message.toggled = !Message.toggled;
                }
                // Flushing and closing inside the try lets a write error surface as an
                // IOException. The finally block still passes both streams to IoUtils.closeQuietly
                // when a step above throws.
                writer.flush();
                writer.close();
                inputstream.close();
                fileoutputstream.close();
            }
            if (disabled)
                return;
        } finally {
            IoUtils.closeQuietly(inputstream);
            IoUtils.closeQuietly(fileoutputstream);
        }
        // The move runs only after both streams are closed, so the temporary file holds the
        // complete output before it replaces file1.
        if (useTempFile) {
            FileMover filemover = new FileMover();
            filemover.move(output, file1);
        }
        // The event carries output, which for an in-place conversion is the temporary file's path
        // rather than file1. A listener exception propagates out of convertLines after the file
        // has been written.
        fireConversion(file, output);
    }

    @Override
    public String toString() {
        // The listeners set's own toString supplies the listener part of the text.
        return texts[0] + name + '\'' + texts[1]
                + listeners + '}';
    }

    /**
     * Listeners run one after another on the calling thread. If one throws, the remaining
     * listeners are not called.
     */
    protected void fireConversion(File file, File file1) {
        boolean disabled = Flags.disabled;
        ConversionEvent conversionevent = new ConversionEvent(this, file, file1);
        for (ConversionListener listener : listeners) {
            listener.onConversion(conversionevent);
            if (disabled)
                break;
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Each position takes one of five keys by its index mod 5. Because XOR is its own inverse,
        // running the result through the same keys restores the input.
        char chars[] = s.toCharArray();
        for (int k = 0; chars.length > k; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 114;
                    break;

                case 1:
                    key = 87;
                    break;

                case 2:
                    key = 11;
                    break;

                case 3:
                    key = 30;
                    break;

                default:
                    key = 30;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // These values are filled when the class loads, before any instance exists. texts[0] and
        // texts[1] frame toString, and texts[2] is the temporary-file suffix in convertLines.
        String strings[] = new String[3];
        crlf = decode("");
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        texts = strings;
    }
}
