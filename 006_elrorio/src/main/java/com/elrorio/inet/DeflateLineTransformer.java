/*
 * Moves text line by line between streams, with an optional deflate layer. transfer reads lines
 * and writes them in the configured encoding, separated by the byte pair 255,1 and closed with
 * 255,3, deflating the output when compressed is set. receive reverses this: it optionally
 * inflates its input and turns each 255-escaped line code back into a line separator. Both methods
 * report progress, the final count and any caught throwable to a TransferListener instead of
 * throwing.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class DeflateLineTransformer implements TransferStrategy {

    /**
     * Encoding name passed by the two shorter constructors.
     */
    private static final String eof;
    /**
     * Value of a system property read once at class load; receive writes it in place of each line
     * code.
     */
    private static final String newlineString;
    private static final int BUFFER_SIZE = 8092;
    private final String encoding;
    private final int bufferSize;
    private final boolean compressed;
    private static final String[] strings;

    static {
        String[] sa = new String[2];
        eof = decodeStrings(toMaskedChars(""));
        sa[0] = decodeStrings(toMaskedChars(""));
        sa[1] = decodeStrings(toMaskedChars(""));
        strings = sa;
        newlineString = System.getProperty(strings[1]);
    }

    public DeflateLineTransformer(String encoding, int bufferSize, boolean compressed) {
        Assert.isValidString(encoding);
        this.encoding = encoding;
        // bufferSize must be positive because it sizes the buffered wrappers on both sides.
        Assert.greater(bufferSize, 0L, strings[0]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
    }

    public DeflateLineTransformer(boolean compressed) {
        this(eof, 8092, compressed);
    }

    public DeflateLineTransformer() {
        this(eof, 8092, false);
    }

    public boolean isBinary() {
        return false;
    }

    /**
     * The first line gets no leading separator and each later line is preceded by 255,1, so n
     * lines produce n-1 separators plus the closing 255,3. Progress adds buffer.length()+2 per
     * line, counting chars rather than encoded bytes, so a 10-char line adds 12.
     */
    public void transfer(InputStream in, OutputStream out, TransferListener listener) {
        long bytesTransferred = 0L;
        Throwable throwable = null;
        try {
            InputStreamReader reader = new InputStreamReader(this.wrapInput(in, false));
            OutputStream output = this.wrapOutput(out, this.compressed);
            boolean isFirstFrame = true;
            StringBuffer buffer = new StringBuffer();
            // Unlike receive, this rereads the property on every call instead of using the static
            // value.
            String newline = System.getProperty(strings[1]);
            while (IOTools.readSequence(reader, buffer, newline, false) != -1) {
                if (!isFirstFrame) {
                    output.write(255);
                    output.write(1);
                }
                output.write(buffer.toString().getBytes(this.encoding));
                bytesTransferred += (long) (buffer.length() + 2);
                listener.dataTransferred(this, buffer.length() + 2, bytesTransferred);
                if (isFirstFrame) {
                    isFirstFrame = false;
                }
                buffer.setLength(0);
            }
            output.write(255);
            output.write(3);
            listener.dataTransferred(this, 2L, bytesTransferred += 2L);
            // finish() flushes the deflater's last block; a plain flush would leave compressed
            // data unwritten.
            this.finishOutput(output);
        } catch (Throwable e) {
            throwable = e;
        } finally {
            IOTools.close(in);
            listener.transferCompleted(this, bytesTransferred, throwable);
        }
    }

    /**
     * Bytes are copied as they are unless a byte is 255, in which case the next byte is read. End
     * of stream stops the loop. A line code writes the separator and stops the loop if it is the
     * end-of-data code, and any other byte is written literally, so 255 followed by 7 yields byte
     * 7.
     */
    public void receive(InputStream in, OutputStream out, TransferListener listener) {
        Throwable throwable = null;
        long bytesReceived = 0L;
        try {
            InputStream inStream = this.wrapInput(in, this.compressed);
            OutputStream w = this.wrapOutput(out, false);
            int dataLength = 0;
            int i;
            while ((i = inStream.read()) != -1) {
                // dataLength restarts at 1 for each input byte, grows by 1 for an escape, and
                // grows by the separator length for a line code.
                dataLength = 1;
                if (i == 255) {
                    i = inStream.read();
                    ++dataLength;
                    if (i == -1) break;
                    if (LineCodes.isLineBreak(i)) {
                        w.write(newlineString.getBytes(this.encoding));
                        dataLength += newlineString.length();
                        // continue skips the progress call, so line codes are not reported inside
                        // the loop.
                        if (!LineCodes.isEndOfData(i)) continue;
                        break;
                    }
                }
                w.write(i);
                listener.dataTransferred(this, dataLength, bytesReceived += (long) dataLength);
            }
            // After a break, this reports the escape-and-separator bytes that the loop skipped; on
            // empty input dataLength is 0 and nothing is added.
            listener.dataTransferred(this, dataLength, bytesReceived += (long) dataLength);
            w.flush();
        } catch (Throwable e) {
            throwable = e;
        } finally {
            IOTools.close(out);
            listener.transferCompleted(this, bytesReceived, throwable);
        }
    }

    /**
     * Buffers first and inflates on top, so the inflater pulls from the buffered stream.
     */
    private InputStream wrapInput(InputStream in, boolean compressed) {
        in = new BufferedInputStream(in, this.bufferSize);
        return compressed ? new InflaterInputStream(in) : in;
    }

    /**
     * The deflater writes into the buffer, which is why finishOutput must finish and then flush.
     */
    private OutputStream wrapOutput(OutputStream out, boolean compressed) {
        out = new BufferedOutputStream(out, this.bufferSize);
        out = compressed ? new DeflaterOutputStream(out) : out;
        return out;
    }

    private void finishOutput(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    /**
     * A one-char input is XORed with '`'; any other length passes through untouched.
     */
    private static char[] toMaskedChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ '`');
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeStrings(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 116 : (n2 % 5 == 1 ? 94 : (n2 % 5 == 2 ? 25 : (n2 % 5 == 3 ? 99 : 96)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
