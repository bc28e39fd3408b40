/*
 * Converts a disconnect message to and from bytes: a 32-bit reason code, a UTF-8 description and a
 * US-ASCII language tag, always in that order. The reason code stays an int on both paths.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDisconnectCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        int     reasonCode      = Uint32Codec.readValue(inputStream);
        String  description     = StringCodec.readUtf8Value(inputStream);
        String  languageTag     = StringCodec.readUsAsciiValue(inputStream);

        return new SshMsgDisconnect(reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        // The cast fails with ClassCastException for any message that is not a disconnect message,
        // before anything reaches the stream.
        SshMsgDisconnect x = (SshMsgDisconnect)message;

        Uint32Codec.writeValue(x.reasonCode, outputStream);
        StringCodec.writeUtf8Value(x.description, outputStream);
        StringCodec.writeUsAsciiValue(x.languageTag, outputStream);
    }
}
