/*
 * Reads and writes a stat request by path: a 32-bit request id followed by the path as a UTF-8
 * string.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The path is read as length-prefixed UTF-8, the same encoding that writeUtf8Value
        // produces.
        String path = StringCodec.readUtf8Value(in);
        return new SshFxpStat(id, path);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The caller must pass an SshFxpStat; other types fail this cast.
        SshFxpStat msg = (SshFxpStat) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.path, out);
    }
}
