/*
 * Decodes and encodes a directory-removal request: a 32-bit request id followed by the directory
 * path as a length-prefixed UTF-8 string.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRmdir;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdirCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The path is decoded as UTF-8 text, so invalid byte sequences do not survive unchanged.
        String path = StringCodec.readUtf8Value(in);
        return new SshFxpRmdir(id, path);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Only an SshFxpRmdir message is accepted; anything else fails the cast.
        SshFxpRmdir msg = (SshFxpRmdir) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.path, out);
    }
}
