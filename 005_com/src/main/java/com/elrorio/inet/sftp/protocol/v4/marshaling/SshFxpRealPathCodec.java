/*
 * Converts a path-resolution request between its wire bytes and a SshFxpRealPath: a 32-bit request
 * id followed by a UTF-8 length-prefixed path. read and write handle the two fields in the same
 * order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRealPath;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealPathCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        return new SshFxpRealPath(id, path);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Passing any other Message subtype throws ClassCastException here, before any bytes reach
        // the stream.
        SshFxpRealPath realPath = (SshFxpRealPath) message;
        Uint32Codec.writeValue(realPath.id, out);
        StringCodec.writeUtf8Value(realPath.path, out);
    }

}
