/*
 * Reads and writes a status reply made of a 32-bit request id, a 32-bit status code, a UTF-8
 * message text and a UTF-8 language tag, in that order. read builds a SshFxpStatus from the four
 * fields and write emits them from its public fields.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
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
        // The code is stored as a raw int with no range check, so values outside the known set
        // pass through unchanged.
        int code = Uint32Codec.readValue(in);
        String message = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUtf8Value(in);
        return new SshFxpStatus(id, code, message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpStatus status = (SshFxpStatus) message;
        Uint32Codec.writeValue(status.id, out);
        Uint32Codec.writeValue(status.code, out);
        StringCodec.writeUtf8Value(status.message, out);
        StringCodec.writeUtf8Value(status.languageTag, out);
    }

}
