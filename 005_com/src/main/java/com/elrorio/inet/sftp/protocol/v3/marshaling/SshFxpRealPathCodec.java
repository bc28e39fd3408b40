/*
 * Converts a path-resolution request to and from the wire form: a 32-bit request id, then the path
 * as a length-prefixed UTF-8 string.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRealPath;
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
        // Unlike a handle, the path is decoded to a Java String, so its bytes must be valid UTF-8
        // text.
        String path = StringCodec.readUtf8Value(in);
        return new SshFxpRealPath(id, path);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The caller must pass an SshFxpRealPath; any other Message fails this cast.
        SshFxpRealPath msg = (SshFxpRealPath) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.path, out);
    }
}
