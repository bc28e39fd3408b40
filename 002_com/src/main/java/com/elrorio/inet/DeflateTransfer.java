/*
 * Copies bytes from one stream to another with an escape scheme. On the way out, each 255 byte is
 * doubled and the data ends with a 255, 3 pair; on the way back, the escapes are removed. The
 * compress flag adds deflate compression, but only on the encoded side: encode deflates what it
 * writes, and decode inflates what it reads. Both methods wrap their streams through wrapInput and
 * wrapOutput. Both report a running byte count to the TransferListener after each step, then call
 * transferCompleted once with the total and any Throwable caught.
 */
package com.elrorio.inet;

import com.elrorio.inet.s.StreamCopier;
import com.elrorio.inet.s.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * DeflateTransfer. Supports optional data compression.
 *
 */
public final class DeflateTransfer {

    /**
     * Buffer size used by the two shorter constructors.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;

    /**
     * Size handed to the BufferedInputStream and BufferedOutputStream wrappers; the constructor
     * requires it to be above zero.
     */
    private final int bufferSize;
    /**
     * When true, encode writes through a DeflaterOutputStream and decode reads through an
     * InflaterInputStream; the plain side of each transfer is never compressed.
     */
    private final boolean compress;

    /**
     * Message text given to Assert.greater, built once at class load by xorDecode.
     */
    private static final String label = xorDecode(toXorChars(""));

    /**
     * Create DeflateTransfer.
     *
     * @param bufferSize int.
     * @param compress boolean.
     */
    public DeflateTransfer(int bufferSize, boolean compress) {
        // Rejects zero and negative sizes before any stream is built with them.
        Assert.greater(bufferSize, 0L, label);
        this.bufferSize = bufferSize;
        this.compress = compress;
    }

    /**
     * Create DeflateTransfer.
     *
     * Buffer Size is set to default value - 8092.
     *
     * @param compress boolean.
     */
    public DeflateTransfer(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, compress);
    }

    /**
     * Create DeflateTransfer.
     *
     * Buffer Size is set to default value - 8092.
     * Compression is disabled by default.
     */
    public DeflateTransfer() {
        this(DEFAULT_BUFFER_SIZE, false);
    }

    /** {@inheritDoc} **/
    public boolean isRaw() {
        return false;
    }

    /** {@inheritDoc} **/
    public void encode(InputStream in, OutputStream out, TransferListener listener) {
        // e keeps any failure so the finally block can pass it to transferCompleted; amount counts
        // bytes written to the encoded side, escapes and end pair included.
        Throwable e = null;
        long amount = 0L;
        try {
            in = wrapInput(in, false);
            // Only the output side takes the compress flag, so the caller's input is read as plain
            // bytes.
            OutputStream out2 = wrapOutput(out, compress);
            int b;
            while ((b = in.read()) != -1) {
                int n = 1;
                // A data 255 is written twice so decode can tell it from an escape; input bytes
                // 10, 255 become 10, 255, 255, and the listener sees counts 1 then 2, with amount
                // 1 then 3.
                if (b == 255) {
                    out2.write(b);
                    ++n;
                }
                out2.write(b);
                amount += n;
                listener.dataTransferred(this, n, amount);
            }
            // The two-byte end pair is counted as 2 more bytes, so an input of 3 plain bytes ends
            // with amount 5.
            out2.write(255);
            out2.write(3);
            amount += 2L;
            listener.dataTransferred(this, 2L, amount);
            // Must follow the end pair: finish writes the deflater's last block, and flush then
            // pushes the buffered bytes out.
            finishStream(out2);
        } catch (Throwable throwable) {
            e = throwable;
            // A failure reaches the caller only through the listener; the finally block still
            // closes the input and reports.
            return;
        } finally {
            // Closing the wrapped input also closes the caller's stream; the output is only
            // flushed here and stays open.
            IOTools.close(in);
            listener.transferCompleted(this, amount, e);
        }
    }

    /** {@inheritDoc} **/
    public void decode(InputStream in, OutputStream out, TransferListener listener) {
        Throwable e = null;
        long amount = 0L;
        try {
            InputStream in2 = wrapInput(in, compress);
            out = wrapOutput(out, false);
            // n keeps the count of the last step so it can be reported again after the loop; it
            // stays 0 when the input is empty.
            int n = 0;
            int b;
            while ((b = in2.read()) != -1) {
                n = 1;
                // After a 255, the next byte decides the result: another 255 is written as one
                // data byte with count 2, a 1 is dropped, a terminator code ends the loop, and any
                // other value is written as data.
                if (b == 255) {
                    b = in2.read();
                    // A stream that ends right after a 255 stops without writing anything for that
                    // byte.
                    if (b == -1) {
                        break;
                    }
                    ++n;
                    if (b == 1) {
                        continue;
                    }
                    if (EscapeCodes.isTerminator((char)b)) {
                        break;
                    }
                }
                out.write(b);
                amount += n;
                listener.dataTransferred(this, n, amount);
            }
            // Adds the last step's count once more. When the loop ended on a terminator, n is 2
            // for the escape pair that was not written.
            amount += n;
            listener.dataTransferred(this, n, amount);
            // Pushes the buffered decoded bytes to the caller's stream before it is closed.
            out.flush();
        } catch (Throwable throwable) {
            e = throwable;
            // On failure the output is still closed, and the listener gets the count so far
            // together with the Throwable.
            IOTools.close(out);
            listener.transferCompleted(this, amount, e);
            return;
        }
        IOTools.close(out);
        listener.transferCompleted(this, amount, e);
    }

    /**
     * Buffering comes first, so the inflater reads from the buffered stream.
     */
    private InputStream wrapInput(InputStream in, boolean compression) {
        in = new BufferedInputStream(in, bufferSize);
        if (compression) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    /**
     * The deflater writes into the buffer, so compressed bytes are batched before reaching out.
     */
    private OutputStream wrapOutput(OutputStream out, boolean compression) {
        out = new BufferedOutputStream(out, bufferSize);
        if (compression) {
            out = new DeflaterOutputStream(out);
        }
        return out;
    }

    /**
     * finish completes the deflate data without closing the underlying stream; plain streams only
     * get the flush.
     */
    private void finishStream(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream)out).finish();
        }
        out.flush();
    }

    /**
     * Returns the characters of input unchanged, except that a one-character input first has its
     * character XORed with 0x59.
     */
    private static char[] toXorChars(String input){
        char[] chars = input.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x59;
        }
        return chars;
    }
    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, so
     * position 5 reuses the key of position 0. The result is interned.
     */
    private static String xorDecode(char[] chars){
        class KeyProvider {
            int get(int index){
                switch(index % 5){
                    case 0: return 0x17;
                    case 1: return 0x77;
                    case 2: return 0x1c;
                    case 3: return 0x11;
                }
                return 0x59;
            }
        }
        KeyProvider keyProvider = new KeyProvider();

        int n = chars.length;
        for(int i=0; i<n; i++){
            chars[i] = (char)(chars[i] ^ keyProvider.get(i));
        }
        return new String(chars).intern();
    }
}
