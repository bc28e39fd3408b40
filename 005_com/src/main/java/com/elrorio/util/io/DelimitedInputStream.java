/*
 * Replaces every occurrence of a delimiter byte sequence in a source stream with a replacement
 * sequence. read returns any pending bytes from pushback first. Otherwise, a source byte equal to
 * the delimiter's first byte makes bufferDelimiterMatch read ahead and then load pushback with
 * either the replacement, on a full match, or the bytes it consumed. Of the reads only read() is
 * overridden, so InputStream's bulk reads, which call it byte by byte, get the same substitution.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;

public class DelimitedInputStream extends InputStream {

    private static final byte[] CRLF = {0x0D, 0x0A};
    private static final byte[] LF = {0x0A};
    private static final byte[] CR = {0x0D};
    private final InputStream source;
    private final byte[] delimiter;
    private final byte[] suffix;
    /**
     * Bytes owed to the caller before the source is read again: the replacement after a match, or
     * the read-ahead bytes after a failed one.
     */
    private final ByteSliceInputStream pushback;
    private final GrowableByteArrayOutputStream matchBuffer;
    private static final String lengthMessage = decode("".toCharArray());

    // construction
    public static DelimitedInputStream wrapDelimited(InputStream source, byte[] suffix) {
        // Chains three passes: CRLF to LF, then a lone CR to LF, then LF to suffix, so a CR LF b
        // CR c becomes a, suffix, b, suffix, c. CRLF must go first, or the CR pass would turn each
        // CRLF into two line feeds.
        return new DelimitedInputStream(
                new DelimitedInputStream(
                        new DelimitedInputStream(source, CRLF, LF),
                        CR,
                        LF
                ),
                LF,
                suffix
        );
    }

    public DelimitedInputStream(InputStream source, byte[] oldDelimiter, byte[] newDelimiter) {

        ArgChecks.checkNotNull(source);
        this.source = source;
        // At least one delimiter byte is required, since read compares every source byte against
        // delimiter[0].
        ArgChecks.checkGreaterThan(oldDelimiter.length, 0L, lengthMessage);
        delimiter = oldDelimiter;

        ArgChecks.checkNotNull(newDelimiter);
        suffix = newDelimiter;

        // Starts empty, so the first read goes straight to the source.
        pushback = new ByteSliceInputStream(new byte[0]);
        matchBuffer = new GrowableByteArrayOutputStream(delimiter.length);
    }

    @Override
    public int read() throws IOException {

        // check if there's input to pushback
        int next = pushback.read();

        // if not
        if (next == -1) {

            // read directly
            next = source.read();

            // if not eof
            if (next != -1) {

                // if read a delimiter start
                if (next == delimiter[0]) {

                    // buffer input match
                    bufferDelimiterMatch(next);

                    // return first matched byte
                    next = pushback.read();
                }
            }
        }
        return next;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    private void bufferDelimiterMatch(int next) throws IOException {

        // copy delimiter match
        matchBuffer.reset();
        matchBuffer.write(next);
        int i;
        for (i = 1; i < delimiter.length; i++) {

            // read next
            next = source.read();

            // if reached eof
            if (next == -1) {
                break;
            }

            // write next
            matchBuffer.write(next);

            // if no match, push back the bytes read so far
            if (next != delimiter[i]) {
                // The mismatched byte is included, so no source byte is lost; for example,
                // delimiter CRLF with input CR x yields CR x unchanged.
                pushback.setBuffer(matchBuffer.getBuffer(), 0, matchBuffer.size());
                return;
            }
        }

        // if matched delimiter
        if (next != -1) {

            // set suffix
            pushback.setBuffer(suffix, 0, suffix.length);
        } else {
            // push back original bytes
            pushback.setBuffer(matchBuffer.getBuffer(), 0, matchBuffer.size());
        }
    }

    // decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 78;
                    break;
                default:
                    key = 56;
                    break;
            }
            // XOR with the same positional key is its own inverse, so this routine turns the
            // encoded form back into the plain one and the plain form into the encoded one.
            chars[pos] = (char) (chars[pos] ^ (77 ^ key));
        }
        return new String(chars).intern();
    }
}
