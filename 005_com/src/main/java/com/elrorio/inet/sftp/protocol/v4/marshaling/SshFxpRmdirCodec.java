/*
 * Serializes a directory-removal request as a 32-bit request id followed by the directory path as
 * a UTF-8 string. It parses those two fields back into a SshFxpRmdir in the same order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRmdir;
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
        String path = StringCodec.readUtf8Value(in);
        return new SshFxpRmdir(id, path);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Any other Message type fails here with ClassCastException before anything is written.
        SshFxpRmdir rmdir = (SshFxpRmdir) message;
        Uint32Codec.writeValue(rmdir.id, out);
        StringCodec.writeUtf8Value(rmdir.path, out);
    }

}
