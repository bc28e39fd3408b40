/*
 * Marshals a status reply as four fields in a fixed order: the request id, a 32-bit status code, a
 * UTF-8 message text and a UTF-8 language tag. The read and write methods mirror each other, so
 * swapping any two lines in one of them would misassign fields when the message is decoded.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatusCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The status code follows the request id, and both are 32-bit values.
        int code = Uint32Codec.readValue(in);
        String message = StringCodec.readUtf8Value(in);
        // The language tag is the last field and is read like any other UTF-8 string.
        String languageTag = StringCodec.readUtf8Value(in);
        return new SshFxpStatus(id, code, message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast throws if the message is not an SshFxpStatus.
        SshFxpStatus msg = (SshFxpStatus) message;
        Uint32Codec.writeValue(msg.id, out);
        Uint32Codec.writeValue(msg.code, out);
        StringCodec.writeUtf8Value(msg.message, out);
        StringCodec.writeUtf8Value(msg.languageTag, out);
    }
}
