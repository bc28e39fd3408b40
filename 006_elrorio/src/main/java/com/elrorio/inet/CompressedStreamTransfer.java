/*
 * Copies a byte stream from an input to an output in fixed-size chunks, optionally deflating on
 * the sending side and inflating on the receiving side. transfer and receive both wrap their
 * streams in buffers of bufferSize and read up to chunkSize bytes per pass. Each reports every
 * chunk and a running total to the TransferListener, then reports completion together with any
 * Throwable it caught instead of throwing it. transfer compresses its output and closes only its
 * input; receive decompresses its input and closes only its output.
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

public final class CompressedStreamTransfer implements TransferStrategy {
    // Class Variables
    private static final int DEFAULT_CHUNK_SIZE = 1024;   // 1 kb
    /**
     * Size of the BufferedInputStream and BufferedOutputStream wrappers, set independently of the
     * chunk size used for each read.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    

    // Instance Variables
    private final int chunkSize;
    private final int bufferSize;
    /**
     * When true, transfer deflates what it writes and receive inflates what it reads, so both ends
     * of a copy need the same setting.
     */
    private final boolean compressed;

    public CompressedStreamTransfer(int bufferSize, int chunkSize, boolean compressed) {
        // Both sizes are checked against zero here. A zero-length chunk buffer would make each
        // read return 0, and the copy loop would never end.
        Assert.greater(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;
        Assert.greater(chunkSize, 0L, strings[0]);
        this.chunkSize = chunkSize;
        this.compressed = compressed;
    }

    public CompressedStreamTransfer(boolean compressed) {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, compressed);
    }

    public CompressedStreamTransfer() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, false);
    }

    /**
     * Needs no outside resource, so it returns true unconditionally.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Copies plain input to the output, compressing it when enabled.
     * Closes the input when done.
     *
     * @param in
     * @param out
     * @param listener
     */
    public void transfer(InputStream in,
        OutputStream out,
        TransferListener listener) {
        // Counts bytes read from the input before any compression, so the listener always sees
        // uncompressed sizes.
        long transferredSize = 0;
        // Holds any failure so it can be handed to transferCompleted; transfer does not rethrow
        // it.
        Throwable error = null;

        try {
            in = wrapInput(in, false);
            // Only the output side is compressed here; the input is wrapped with the flag false,
            // so it is buffered but not inflated.
            out = wrapOutput(out, compressed);

            byte[] buffer = new byte[chunkSize];
            int size;
            while((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
                transferredSize += size;
                // Called once per chunk with that chunk's size and the running total. For example,
                // a 2500-byte input read in full 1024-byte chunks gives (1024, 1024), (1024, 2048)
                // and then (452, 2500).
                listener.dataTransferred(this, size, transferredSize);
            }
            // Without finish, the deflater's final block stays unwritten and the receiver cannot
            // complete inflation. The output is flushed but not closed.
            finish2(out);
        } catch(Throwable th) {
            error = th;
        } finally {
            // Only the input is closed. On success the output has been finished and flushed but
            // stays open for the caller.
            IOTools.close(in);
            // Runs on both success and failure; error is non-null whenever the try block threw.
            listener.transferCompleted(this, transferredSize, error);
        }
    }

    /**
     * Copies input to the plain output, decompressing it when enabled.
     * Closes the output when done.
     *
     * @param in
     * @param out
     * @param listener
     */
    public void receive(InputStream in,
        OutputStream out,
        TransferListener listener) {
        long transferredSize = 0;
        Throwable error = null;

        try {
            in = wrapInput(in, compressed);
            out = wrapOutput(out, false);

            byte[] buffer = new byte[chunkSize];
            int size;
            while((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
                transferredSize += size;
                listener.dataTransferred(this, size, transferredSize);
            }
            // Flushing inside the try means a failure while emptying the buffer is caught and
            // reported as error.
            out.flush();
        } catch(Throwable th) {
            error = th;
        } finally {
            // Closing the buffered wrapper also closes the caller's output stream. The input is
            // left open.
            IOTools.close(out);
            listener.transferCompleted(this, transferredSize, error);
        }
    }

    private InputStream wrapInput(InputStream in, boolean compressed) {
        BufferedInputStream bis = new BufferedInputStream(in, bufferSize);
        // The inflater reads through the buffer, so compressed bytes are buffered and read returns
        // inflated bytes.
        return compressed ? new InflaterInputStream(bis) : bis;
    }

    private OutputStream wrapOutput(OutputStream out, boolean compressed) {
        BufferedOutputStream bos = new BufferedOutputStream(out, bufferSize);
        // The deflater writes into the buffer, so only compressed bytes are buffered on their way
        // to out.
        return compressed ? new DeflaterOutputStream(bos) : bos;
    }

    private void finish2(OutputStream out) throws IOException {
        // Only a deflating stream needs finish to write its remaining data and trailer; finish
        // leaves the stream open.
        if(out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream)out).finish();
        }
        out.flush();
    }
    /**
     * Messages for the constructor's size checks: index 1 for bufferSize and index 0 for
     * chunkSize.
     */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String xorKey) {
        char[] ca = xorKey.toCharArray();
        if(ca.length == 1) {
            ca[0] = (char)(105 ^ ca[0]);
        }
        return ca;
    }

    private static String xorDecode(char[] ca) {
        for(int ctr = 0, len = ca.length; ctr < len; ctr++) {
            int key;
            switch(ctr % 5) {
                case 0 :
                    key = 51;
                    break;
                case 1 :
                    key = 33;
                    break;
                case 2 :
                    key = 2;
                    break;
                case 3 :
                    key = 121;
                    break;
                default :
                    key = 105;
                    break;
            }
            ca[ctr] = (char)(key ^ ca[ctr]);
        }
        return (new String(ca)).intern();
    }
}
