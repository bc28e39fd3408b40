/*
 * Copies bytes from an input to an output through buffered streams, escaping 0xFF in one direction
 * and removing the escape in the other. Compression, when enabled, deflates the sending side's
 * output and inflates the receiving side's input. transfer doubles every 255 and ends with the
 * pair 255, 3. receive drops the escape byte, skips the pair 255, 1, and stops at 255 followed by
 * a byte that LineCodes reports as a terminator. Both methods report progress to the
 * TransferListener and call transferCompleted from finally, so errors go to the listener with the
 * byte count instead of being thrown.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class CompressingTransferFilter implements TransferStrategy {
    /**
     * Default size for both buffered wrappers when the caller gives none.
     */
    private static final int BUFFER_SIZE = 8092;
    private final int bufferSize;
    /**
     * Applies only to the output in transfer and only to the input in receive; the other side of
     * each call is left uncompressed.
     */
    private final boolean compress;
    private static final String encodedName = decodeString(toXorChars(""));

    public CompressingTransferFilter(int bufferSize, boolean compress) {
        // Rejects a bufferSize of zero or less before any stream is built.
        Assert.greater(bufferSize, 0L, encodedName);
        this.bufferSize = bufferSize;
        this.compress = compress;
    }

    public CompressingTransferFilter(boolean compress) {
        this(BUFFER_SIZE, compress);
    }

    public CompressingTransferFilter() {
        this(BUFFER_SIZE, false);
    }

    public boolean isBinary() {
        return false;
    }

    public void transfer(InputStream in, OutputStream out, TransferListener listener) {
        Throwable exception = null;
        long offset = 0;

        try {
            in = createInputFilter(in, false);
            out = createOutputFilter(out, compress);

            int b;
            while ((b = in.read()) != -1) {
                // Counts the bytes written for one input byte: 1 normally, 2 when 255 is doubled.
                // For input 0x41, 0xFF the output is 41, FF, FF and the offsets reported are 1 and
                // then 3.
                int increment = 1;
                // 255 is doubled so it is not read as an escape
                if (b == 255) {
                    out.write(255);
                    ++increment;
                }

                out.write(b);

                offset += increment;
                listener.dataTransferred(this, increment, offset);
            }

            // end of data marker
            out.write(255);
            out.write(3);

            // The end marker counts as 2 bytes, so the final offset equals the input length, plus
            // the number of 255 bytes, plus 2.
            offset += 2;
            listener.dataTransferred(this, 2, offset);

            // finish must run so the deflater writes its trailing data; without it the compressed
            // stream would be cut short. The output is flushed but not closed, while finally
            // closes the input.
            finishStream(out);
        } catch (Throwable e) {
            exception = e;
        } finally {
            IOTools.close(in);
            listener.transferCompleted(this, offset, exception);
        }
    }

    public void receive(InputStream in, OutputStream out, TransferListener listener) {
        Throwable exception = null;
        long offset = 0;

        try {
            in = createInputFilter(in, compress);
            out = createOutputFilter(out, false);

            int count = 0;
            int b;
            while ((b = in.read()) != -1) {
                // Reset to 1 for each byte read; it becomes 2 once an escape pair has been
                // consumed.
                count = 1;

                if (b == 255) {
                    b = in.read();

                    // When the stream ends right after a 255, the loop stops and that lone 255 is
                    // not written.
                    if (b == -1) {
                        break;
                    }

                    count++;

                    // The pair 255, 1 is dropped without writing anything or reporting progress.
                    if (b == 1) {
                        continue;
                    }

                    // A terminator pair ends reading before its progress is reported; the lines
                    // after the loop report it.
                    if (LineCodes.isTerminator((char) b)) {
                        break;
                    }
                }

                // Reached for plain bytes and for a 255 pair whose second byte is neither 1 nor a
                // terminator, so a doubled 255 from transfer comes out as a single 255.
                out.write(b);

                offset += count;
                listener.dataTransferred(this, count, offset);
            }

            // count still holds the size of the last read step, for example 2 when a terminator
            // pair broke the loop.
            offset += count;
            listener.dataTransferred(this, count, offset);

            out.flush();
        } catch (Throwable e) {
            exception = e;
        } finally {
            // receive closes the output, not the input, which is the reverse of transfer.
            IOTools.close(out);
            listener.transferCompleted(this, offset, exception);
        }
    }

    private InputStream createInputFilter(
            InputStream in,
            boolean compress) {
        in = new BufferedInputStream(in, bufferSize);
        // The buffer always wraps the raw stream, and an inflater is stacked on top when compress
        // is true.
        return compress ? new InflaterInputStream(in) : in;
    }

    private OutputStream createOutputFilter(
            OutputStream out,
            boolean compress) {
        out = new BufferedOutputStream(out, bufferSize);
        return compress ? new DeflaterOutputStream(out) : out;
    }

    private void finishStream(OutputStream out) throws IOException {
        // Only a deflating stream needs finish; a plain buffered stream is just flushed.
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x55 before the second XOR in decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index mod 5, and the result is interned.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
