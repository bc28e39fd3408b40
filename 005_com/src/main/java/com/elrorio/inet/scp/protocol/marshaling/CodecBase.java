/*
 * Shared base for the message codecs. readLine collects bytes up to the first EOL or end of stream
 * and then decodes them as UTF-8, so subclasses can parse one header line at a time.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.io.StreamCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class CodecBase implements StreamCodec<Message> {

    protected String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The terminating EOL byte is consumed but not kept. If the stream is already at its end,
        // the result is an empty string.
        for (int b; !eof(b = in.read()) && b != EOL; baos.write(b));
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    protected boolean eof(int b) {
        return b == -1;
    }

    /** Obfuscator flag; false in normal runs. */
    public static boolean skipChecks;

    protected static final char EOL = '\n';
}
