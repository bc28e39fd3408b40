/*
 * Lets at most a fixed number of bytes be read from a wrapped stream and tracks the allowance in a
 * Quota. Once the Quota is exhausted, reads return -1 without touching the source. Bulk reads
 * shrink each request to the allowance left and then charge the Quota with what was actually read.
 * close reaches the source only when closeSource was set, and toString builds its text from labels
 * decoded once in the static block.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Quota;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    protected final InputStream source;
    protected final Quota limit;
    /**
     * False lets the caller keep using the source after this wrapper is closed.
     */
    protected final boolean closeSource;
    private static final String[] labels;

    static {
        String packed = "";
        int packedLength = packed.length();
        String[] decoded = new String[3];
        int count = 0;
        int segmentLength = 8;
        int pos = -1;
        // The packed text holds an eight-char first segment; each later segment is preceded by a
        // single char whose code gives that segment's length, and each segment is decoded into
        // labels in order.
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray());
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        labels = decoded;
    }

    public LimitedInputStream(InputStream source, long limit, boolean closeSource) {
        ArgChecks.checkNotNull(source);
        this.source = source;
        this.limit = new Quota(limit);
        this.closeSource = closeSource;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(limit.getRemaining(), source.available());
    }

    @Override
    public int read() throws IOException {

        // if at eof
        if (limit.isExhausted()) {
            return -1;
        }

        // read one byte
        int result = source.read();
        limit.consumeOne();
        return result;
    }

    @Override
    public int read(byte[] buf, int pos, int count) throws IOException {

        // if at eof
        int result;
        if (limit.isExhausted()) {
            result = -1;
        } else {
            // calculate data to read
            count = (int) Math.min(limit.getRemaining(), count);

            // read
            result = source.read(buf, pos, count);
        }

        // if bytes read
        if (result != -1) {
            // decrease remaining count
            limit.consume(result);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        if (closeSource) {
            source.close();
        }
    }

    public long remaining() {
        return limit.getRemaining();
    }

    @Override
    public String toString() {
        // labels are used in the order 2, 0, 1 around the three field values.
        return new StringBuilder()
                .append(labels[2])
                .append(source)
                .append(labels[0])
                .append(limit)
                .append(labels[1])
                .append(closeSource)
                .append('}')
                .toString();
    }

    // decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 40;
                    break;
                case 4:
                    key = 90;
                    break;
                case 5:
                    key = 88;
                    break;
                default:
                    key = 106;
                    break;
            }
            // Same positional XOR scheme as the decoder in DelimitedInputStream, with its own
            // keys.
            chars[pos] = (char) (chars[pos] ^ (6 ^ key));
        }
        return new String(chars).intern();
    }
}
