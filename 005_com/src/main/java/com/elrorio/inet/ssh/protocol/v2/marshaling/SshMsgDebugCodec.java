/*
 * Converts a debug message to and from bytes as three fields in a fixed order: a display flag, the
 * message text and a language tag. The text uses UTF-8 and the tag uses US-ASCII, and write
 * mirrors read so both sides agree on each field's encoding.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDebugCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        boolean alwaysDisplay   = BooleanCodec.readBoolean(inputStream);
        String  message         = StringCodec.readUtf8Value(inputStream);
        String  languageTag     = StringCodec.readUsAsciiValue(inputStream);

        return new SshMsgDebug(alwaysDisplay, message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        SshMsgDebug x = (SshMsgDebug)message;
        // Field order must match read exactly; swapping the two string writes would make read
        // decode the text as US-ASCII and the tag as UTF-8.
        BooleanCodec.writeBoolean(x.alwaysDisplay, outputStream);
        StringCodec.writeUtf8Value(x.message, outputStream);
        StringCodec.writeUsAsciiValue(x.languageTag, outputStream);

    }
}
