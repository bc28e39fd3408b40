package com.elrorio.inet;

import com.elrorio.inet.reply.StreamCopier;
import com.elrorio.inet.reply.TransferListener;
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

/**
 * Copies character data between streams, converting between the configured encoding
 * and mode and optionally compressing the encoded side.
 */
public final class StreamTransfer {

    private static final String defaultName = decodeString(decodeChars(""));
    private static final int defaultBufferSize = 8092;
    private static final int defaultChunkSize = 1024;

    private final String encoding;
    private final String mode;
    private final int bufferSize;
    private final boolean compressed;
    private final int chunkSize;

    private static final String[] strings;

    static {
        String[] tempStrings = new String[4];
        tempStrings[0] = decodeString(decodeChars(""));
        tempStrings[1] = decodeString(decodeChars(""));
        tempStrings[2] = decodeString(decodeChars(""));
        tempStrings[3] = decodeString(decodeChars(""));
        strings = tempStrings;
    }

    /**
     * Creates a new stream transfer using the parameters specified.
     * @param encoding   the encoding to apply when transferring streams.
     * @param mode       the streaming mode to use.
     * @param bufferSize the stream buffer size.
     * @param compressed whether to deflate the encoded side of the transfer.
     * @param chunkSize  the chunk size handed to the copier.
     */
    public StreamTransfer(String encoding, String mode, int bufferSize, boolean compressed, int chunkSize) {
        Assert.isValidString(encoding);
        this.encoding = encoding;
        Assert.isValidString(mode);
        this.mode = mode;
        Assert.greater(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
        Assert.greater(chunkSize, 0L, strings[0]);
        this.chunkSize = chunkSize;
    }

    /**
     * Creates a new stream transfer using the default encoding, buffer and chunk sizes
     * and a mode read from a system property.
     *
     * @param compressed whether to deflate the encoded side of the transfer.
     */
    public StreamTransfer(boolean compressed) {
        this(defaultName, System.getProperty(strings[3]), defaultBufferSize, compressed, defaultChunkSize);
    }

    /**
     * Creates a new stream transfer using the default settings and no compression.
     */
    public StreamTransfer() {
        this(false);
    }

    public boolean isStreaming() {
        return true;
    }

    public void transfer(InputStream input, OutputStream output, TransferListener listener) {
        Throwable exception = null;
        long bytesCount = 0;
        try {
            InputStreamReader in = new InputStreamReader(wrapInput(input, false));
            OutputStream ows = wrapOutput(output, compressed);
            OutputStreamWriter out = new OutputStreamWriter(ows, encoding);
            if (mode.equals(strings[2])) {
                StreamCopier2 copier = new StreamCopier2(this, in, out, listener, chunkSize);
                copier.copy();
            } else {
                ModeStreamCopier copier = new ModeStreamCopier(this, in, out, listener, mode, strings[2], chunkSize);
                copier.copy();
            }
            finishStream(ows);
        } catch (Throwable ex) {
            exception = ex;
        } finally {
            IOTools.close(input);
            listener.transferCompleted(this, bytesCount, exception);
        }
    }

    public void transferReverse(InputStream input, OutputStream output, TransferListener listener) {
        Throwable exception = null;
        long bytesCount = 0;
        try {
            InputStreamReader in = new InputStreamReader(wrapInput(input, compressed), encoding);
            OutputStreamWriter out = new OutputStreamWriter(wrapOutput(output, false));
            if (mode.equals(strings[2])) {
                StreamCopier2 copier = new StreamCopier2(this, in, out, listener, chunkSize);
                copier.copy();
            } else {
                ModeStreamCopier copier = new ModeStreamCopier(this, in, out, listener, strings[2], mode, chunkSize);
                copier.copy();
            }
        } catch (Throwable ex) {
            exception = ex;
        } finally {
            IOTools.close(output);
            listener.transferCompleted(this, bytesCount, exception);
        }
    }

    private InputStream wrapInput(InputStream input, boolean c) {
        InputStream in = new BufferedInputStream(input, bufferSize);
        if (c) in = new InflaterInputStream(in);
        return in;
    }

    private OutputStream wrapOutput(OutputStream output, boolean c) {
        OutputStream out = new BufferedOutputStream(output, bufferSize);
        if (c) out = new DeflaterOutputStream(out);
        return out;
    }

    private void finishStream(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    /**
     * Doctor the input text a little bit to hide the real strings
     * @param raw the input text.
     * @return the real characters.
     */
    private static char[] decodeChars(String raw) {
        char[] charArray = raw.toCharArray();
        if (charArray.length == 1)
            charArray[0] ^= 0x21;
        return charArray;
    }

    /**
     * Transform the doctored input text into an interned string.
     * @param encChars the input text.
     * @return the string.
     */
    private static String decodeString(char[] encChars) {
        for (int i = 0, len = encChars.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 0x39;
                    break;
                case 1:
                    xorKey = 0x5a;
                    break;
                case 2:
                    xorKey = 0x51;
                    break;
                case 3:
                    xorKey = 0x16;
                    break;
                default:
                    xorKey = 0x21;
                    break;
            }
            encChars[i] ^= xorKey;
        }
        return new String(encChars).intern();
    }

}
