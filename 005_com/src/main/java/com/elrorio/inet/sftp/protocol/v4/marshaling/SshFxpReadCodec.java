/*
 * Marshals a read request: a uint32 id, the handle as raw bytes, a uint64 file offset and a uint32
 * length. The offset is held in a long and the length in an int, so values above their signed
 * maximum appear negative in Java. This codec passes them through unchanged in both directions.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRead;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        byte[] handle = StringCodec.readValue(in);
        long offset = Uint64Codec.readValue(in);
        int length = Uint32Codec.readValue(in);
        return new SshFxpRead(id, handle, offset, length);
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpRead msg = (SshFxpRead) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeValue(msg.handle, out);
        Uint64Codec.writeValue(msg.offset, out);
        Uint32Codec.writeValue(msg.length, out);
    }
}
