/*
 * Passes every byte through to a wrapped stream and keeps a running total of the bytes written.
 * After each write call it reports the new total to a listener. The count field is the only
 * mutable state: it grows by one per single-byte write and by len per array write, and is never
 * reset. The two shorter constructors chain to the full one, which defaults to a no-op listener
 * and to closing the wrapped stream.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class counting output bytes.
 */
public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    /**
     * When false, close leaves the wrapped stream open, so the caller keeps ownership of it.
     */
    private final boolean closeUnderlying;
    private final TransferListener listener;

    /**
     * Total bytes passed on so far, kept as a long so that streams over 2 GB do not overflow it.
     */
    private long count;
    private static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (32 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
    }

    public CountingOutputStream(OutputStream out, boolean closeUnderlying, TransferListener listener) {
        ArgChecks.checkNotNull(out);
        this.out = out;
        this.closeUnderlying = closeUnderlying;

        ArgChecks.checkNotNull(listener);
        this.listener = listener;

        // A new stream starts counting from zero, whatever the wrapped stream has already
        // received.
        count = 0;
    }

    public CountingOutputStream(OutputStream out, boolean closeUnderlying) {
        this(out, closeUnderlying, TransferListener.NO_OP);
    }

    public CountingOutputStream(OutputStream out) {
        this(out, true);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // Counting uses pre-increment, so the listener gets the total including this byte: the
        // third byte reports 3. The count changes only after the wrapped write returns, so a write
        // that throws is not counted.
        listener.onRead(this, ++count);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // The total grows by len as requested, so writes of 10 and then 5 bytes report 10 and then
        // 15.
        listener.onRead(this, (count += len));
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
				final int[] s = GrowableByteArrayOutputStream.getState();
				if(s != null) {
					if(closeUnderlying) {
						out.close();
					}
				}
        
        // Reports the final total once the close step is done; it is skipped if closing the
        // wrapped stream throws.
        listener.onWrite(this, count);
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[1]).append(out).append(strings[0]).append(closeUnderlying).append(strings[2]).append(count).append('}').toString();
    }
}
