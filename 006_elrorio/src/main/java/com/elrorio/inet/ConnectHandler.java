/*
 * Moves text between a byte source and a byte sink, optionally compressing with zlib deflate and
 * applying a configured charset on the wire side. transfer reads the feed as plain buffered bytes
 * and writes through buffering plus optional deflate. receive does the reverse: optional inflate
 * on the feed and plain buffered output. Each direction hands a reader and writer pair to
 * TextCopier when transferType equals strings[1], and to TextConverter otherwise. The finally
 * block then reports completion, with any caught throwable, to the listener.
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
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class ConnectHandler implements TransferStrategy {

    /**
     * Built once at class initialisation. Index 0 names the system property read for the default
     * transfer type, 1 is the type that selects plain copying, and 2 and 3 are the messages passed
     * to the size assertions.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    private static final String defaultHost = decodeString(toXorChars(""));
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    private static final int DEFAULT_BLOCK_SIZE = 1024;

    private final boolean compressed;
    private final String charset;
    private final String transferType;
    private final int bufferSize;
    private final int blockSize;

    public ConnectHandler(boolean compressed) {
        // Positionally, defaultHost becomes the charset and the value of the system property named
        // by strings[0] becomes the transfer type.
        this(defaultHost, System.getProperty(strings[0]), DEFAULT_BUFFER_SIZE, compressed, DEFAULT_BLOCK_SIZE);
    }

    public ConnectHandler() {
        this(false);
    }

    /**
     * Preconditions: charset and transferType must pass Assert.isValidString, and both sizes must
     * be greater than zero.
     */
    public ConnectHandler(String charset, String transferType, int bufferSize, boolean compressed, int blockSize) {
        Assert.isValidString(charset);
        this.charset = charset;

        Assert.isValidString(transferType);
        this.transferType = transferType;

        Assert.greater(bufferSize, 0L, strings[2]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;

        Assert.greater(blockSize, 0L, strings[3]);
        this.blockSize = blockSize;
    }

    public boolean isEnabled() {
        return true;
    }


    /**
     * The feed is decoded with the platform default charset and the output is encoded in the
     * configured charset. Only the feed is closed here; the sink is finished and flushed but left
     * open for the caller.
     */
    public void transfer(InputStream feed, OutputStream sink, TransferListener l) {
        Throwable exception = null;
        long count = 0L;
        try {
            InputStream source = wrapInput(feed, false);
            InputStreamReader reader = new InputStreamReader( source );

            OutputStream phaseOne = wrapOutput(sink, compressed);
            OutputStreamWriter writer = new OutputStreamWriter(phaseOne, charset);

            // Matching types mean no conversion is needed, so the text is copied as is; otherwise
            // TextConverter converts from transferType to strings[1], the opposite direction to
            // receive.
            if (transferType.equals(strings[1]))
                (new TextCopier(this, reader, writer, l, blockSize)).transfer();
            else
                (new TextConverter(this, reader, writer, l, transferType, strings[1], blockSize)).transfer();

            // Runs only on success. Finishing writes the deflate trailer before the flush pushes
            // buffered bytes on; without it a compressed stream would be incomplete.
            finishOutput(phaseOne);
        } catch (Throwable t) {
            exception = t;
            // The finally block still runs after this return, so the listener receives the stored
            // throwable.
            return;
        } finally {
            IOTools.close(feed);
            l.transferCompleted(this, count, exception);
        }
    }

    /**
     * The feed is inflated when compressed and decoded with the configured charset. The output
     * uses the platform default charset. Unlike transfer, this closes the sink rather than the
     * feed.
     */
    public void receive(InputStream feed, OutputStream sink, TransferListener l) {
        Throwable exception = null;
        long count = 0L;
        try {
            InputStream phaseOne = wrapInput(feed, compressed);
            InputStreamReader reader = new InputStreamReader(phaseOne, charset);

            OutputStream target = wrapOutput(sink, false);
            OutputStreamWriter writer = new OutputStreamWriter(target);

            if (transferType.equals(strings[1]))
                (new TextCopier(this, reader, writer, l, blockSize)).transfer();
            else
                (new TextConverter(this, reader, writer, l, strings[1], transferType, blockSize)).transfer();

        } catch (Throwable t) {
            exception = t;
            return;
        } finally {
            IOTools.close(sink);
            l.transferCompleted(this, count, exception);
        }
    }

    /**
     * The buffer sits beneath the inflater, so compressed bytes are read from the raw stream in
     * blocks of bufferSize.
     */
    private InputStream wrapInput(InputStream raw, boolean compressed) {
        InputStream buffered = new BufferedInputStream( raw, bufferSize );
        return compressed ? new InflaterInputStream( buffered ) : buffered;
    }

    /**
     * The buffer sits beneath the deflater, so compressed output reaches the raw stream in blocks
     * of bufferSize.
     */
    private OutputStream wrapOutput(OutputStream raw, boolean compressed) {
        OutputStream buffered = new BufferedOutputStream( raw, bufferSize );
        return compressed ? new DeflaterOutputStream( buffered ) : buffered;
    }

    private void finishOutput(OutputStream phaseOne) throws IOException {
        if (phaseOne instanceof DeflaterOutputStream)
            ((DeflaterOutputStream) phaseOne).finish();
        phaseOne.flush();
    }

    /**
     * Only a one-character input is changed, by XOR with 123; empty or longer inputs pass through
     * unchanged to decodeString.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = ((char) (cs[0] ^ 123));
        return cs;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(char[] cs) {
        int i = cs.length;
        for (int j = 0; i > j; j++) {
            int key;
            // The key cycles with the index modulo 5: index 7 gives 7 % 5 = 2 and key 46, and
            // index 5 wraps back to 76.
            switch (j % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 123;
                    break;
            }
            cs[j] = ((char) (cs[j] ^ key));
        }
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(cs).intern();
    }
}
