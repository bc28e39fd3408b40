/*
 * Decodes and encodes a directory-read request as a 32-bit request id followed by a
 * length-prefixed handle. Both methods use the same field order, so a message that is written
 * reads back with the same id and handle.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReaddir;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddirCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The handle stays as raw bytes rather than a UTF-8 string, so it can be sent back exactly
        // as it was received.
        byte[] handle = StringCodec.readValue(in);
        return new SshFxpReaddir(id, handle);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Any other Message subtype passed here fails this cast with a ClassCastException.
        SshFxpReaddir msg = (SshFxpReaddir) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeValue(msg.handle, out);
    }
}
