/*
 * Encodes the warning body as one line of UTF-8 text ended by EOL; MessageCodec handles the type
 * byte.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A warning: one line of text. */
public class WarningMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        return new WarningMessage(readLine(in));
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Only a WarningMessage may be passed; its text is encoded as UTF-8.
        out.write(((WarningMessage) message).message.getBytes(StandardCharsets.UTF_8));
        out.write(EOL);
    }
}
