package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.io.Codec2;
import com.elrorio.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for message codecs.
 *
 */
public abstract class CodecBase implements Codec2<Message> {

    protected static final char EOL = '\n';
    protected static final String CHARSET = "".intern();

    public static boolean legacyEofMode;

    /**
     * Reads a string from a stream up to the {@code '\n'} char.
     *
     * @param in the stream to be read from
     * @return the bytes read in the form of a {@code String}, decoded
     * with the {@link #CHARSET} charset
     * @throws IOException
     */
    protected String readLine(InputStream in) throws IOException {
        final boolean lem = legacyEofMode;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int v;(!eof(v = in.read())) && (v != EOL);) {
            bos.write(v);
            if (lem) break;
        }

        return StringUtils.decode(bos.toByteArray(), CHARSET);
    }

    /**
     * Checks if reached end of stream.
     */
    protected boolean eof(int v) {
        return legacyEofMode ? (v & 1) != 0 : v == -1;
    }

}
