/*
 * Copies text between streams in a framed form. encode reads the source, writes each piece's bytes
 * in the chosen charset, puts the byte pair 255,1 between pieces and 255,3 after the last; decode
 * turns those markers back into the platform line separator. Compression applies only to the
 * framed side: encode wraps its output in a DeflaterOutputStream and decode wraps its input in an
 * InflaterInputStream. Both report progress to a TransferListener and always end with
 * transferCompleted, passing along any Throwable they caught instead of throwing it.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferListener;

import com.elrorio.inet.transfer.StreamCopier;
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

/**
 * A {@link StreamCopier} that transfers text line by line, marking line
 * breaks and the end of data with control bytes, optionally compressed.
 */
public final class DeflateTransfer2 {

    /**
     * Charset used by the two shorter constructors, filled in the static block.
     */
    private static final String ENCODING_NAME;
    /**
     * Written by decode in place of each line-break marker.
     */
    private static final String LINE_SEPARATOR;

    // The default buffer size.
    private static final int DEFAULT_BUFFER_SIZE = 8092;

    /**
     * Charset for the line bytes written by encode and for the separator bytes written by decode.
     */
    private final String charset;
    private final int bufferSize;
    /**
     * Whether the framed side is deflated, meaning the output of encode and the input of decode.
     */
    private final boolean compressed;

    private static final String[] strings;

    static {
        ENCODING_NAME = decode(toChars(""));
        String[] obfuscated = {
                "", //0
                "", //1
        };
        strings = new String[] {decode(toChars(obfuscated[0])),
                decode(toChars(obfuscated[1])) };

        // Read once at class load, so a later change to this property does not affect decode.
        LINE_SEPARATOR = System.getProperty(strings[0]);
    }

    public DeflateTransfer2(String charset, int bufferSize, boolean compressed) {
        // Both checks run before the matching field is set; strings[1] is the failure message for
        // a buffer size of zero or less.
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.greater(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
    }

    public DeflateTransfer2(boolean compressed) {
        this(ENCODING_NAME, DEFAULT_BUFFER_SIZE, compressed);
    }

    public DeflateTransfer2() {
        this(ENCODING_NAME, DEFAULT_BUFFER_SIZE, false);
    }

    /**
     * Always false, reporting that this copier carries text.
     */
    public boolean isBinary() {
        return false;
    }

    /**
     * Encodes an input stream to an output stream line by line.
     */
    public void encode(InputStream in, OutputStream out,
            TransferListener listener) {
        Throwable e = null;
        long totalCount = 0L;
        try {
            // No charset is given to InputStreamReader, so the source is read with the platform
            // default charset; only the output side honours compressed.
            InputStreamReader source = new InputStreamReader(wrapInput(in,
                    false));
            OutputStream target = wrapOutput(out, compressed);

            int count;
            boolean isFirst = true;
            StringBuffer sb = new StringBuffer();
            // The loop runs until readSequence returns -1, taking each piece from sb and passing
            // the separator named by strings[0], which is looked up again on every pass.
            while ((count = IOTools.readSequence(source, sb, System
                    .getProperty(strings[0]), false)) != -1) {
                // The marker goes before every piece except the first, so it sits between pieces
                // and never before the first or after the last.
                if (!isFirst) {
                    // line break marker
                    target.write(255);
                    target.write(1);
                }
                target.write(sb.toString().getBytes(charset));

                // 2 characters for the control characters
                count = sb.length() + 2;

                // The reported count is the character count plus the two marker bytes: a
                // 10-character piece reports 12, whatever the charset's byte length.
                totalCount += count;
                listener.dataTransferred(this, count, totalCount);
                if (isFirst) {
                    isFirst = false;
                }
                // Clearing sb lets the next readSequence call start from an empty buffer.
                sb.setLength(0);
            }

            // end of data marker
            target.write(255);
            // The 255,3 pair tells decode where the data ends.
            target.write(3);

            totalCount += 2L;
            listener.dataTransferred(this, 2L, totalCount);

            // finish writes the remaining deflate data before the flush; out itself is not closed
            // here.
            finishOutput(target);
        } catch (Throwable ex) {
            // Errors reach the caller only through transferCompleted.
            e = ex;
        } finally {
            // The source is closed in every case, while out is left open.
            IOTools.close(in);
            listener.transferCompleted(this, totalCount, e);
        }
    }

    /**
     * Decodes the line-oriented data to an output stream.
     */
    public void decode(InputStream in, OutputStream out,
            TransferListener listener) {
        Throwable e = null;
        long totalCount = 0L;
        // Only the input is inflated when compressed; the decoded text is written uncompressed.
        try {
            in = wrapInput(in, compressed);
            OutputStream target = wrapOutput(out, false);

            int count = 0;
            int c;
            for ( ; (c = in.read()) != -1; ) {
                count = 1;
                // A 255 byte starts a two-byte marker; if the stream ends right after it, the loop
                // stops and the 255 is dropped.
                if (c == 255) {
                    c = in.read();
                    count++;
                    if (c == -1) {
                        break;
                    }
                    // Codes that ControlChars accepts as line breaks become the separator bytes
                    // and an end code also stops reading; any other code falls through and is
                    // written as a plain byte, with the preceding 255 dropped.
                    if (ControlChars.isLineBreak(c)) {
                        target.write(LINE_SEPARATOR.getBytes(charset));
                        count += LINE_SEPARATOR.length();

                        if (ControlChars.isEnd(c)) {
                            break;
                        }
                        continue;
                    }
                }
                target.write(c);
                totalCount += count;
                listener.dataTransferred(this, count, totalCount);
            }
            totalCount += count;
            listener.dataTransferred(this, count, totalCount);

            // Flushes the buffered output; out is then closed in finally.
            target.flush();
        } catch (Throwable ex) {
            e = ex;
        } finally {
            IOTools.close(out);
            listener.transferCompleted(this, totalCount, e);
        }
    }

    /**
     * The buffer sits under the inflater, so compressed reads are served from bufferSize bytes at
     * a time.
     */
    private InputStream wrapInput(InputStream in, boolean compressed) {
        in = new BufferedInputStream(in, bufferSize);
        if (compressed) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    /**
     * The deflater wraps the buffered stream, so compressed bytes are buffered before they reach
     * out.
     */
    private OutputStream wrapOutput(OutputStream out, boolean compressed) {
        out = new BufferedOutputStream(out, bufferSize);
        if (compressed) {
            out = new DeflaterOutputStream(out);
        }
        return out;
    }

    /**
     * A deflater needs finish before flush to write its final compressed block.
     */
    private void finishOutput(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    private static char[] toChars(String s) {
        char[] s_ = s.toCharArray();

        if (s_.length == 1) {
            s_[0] ^= 'K';
        }
        return s_;
    }

    /**
     * XORs each char in place with a value picked by position modulo 5, then interns the result.
     */
    private static String decode(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char x = s[i];
            int t = (char) 75;
            switch (i % 5) {
                case 0:
                    t = '\r';
                    break;
                case 1:
                    t = '\\';
                    break;
                case 2:
                    t = 'I';
                    break;
                case 3:
                    t = '@';
                default:
                    break;
            }
            s[i] = (char) (x ^ t);
        }
        return new String(s).intern();
    }
}
