/*
 * Marshals a mkdir request: a uint32 id, the directory path as a UTF-8 SSH string, then a file
 * attributes block. Field order in write must match read exactly, since the attributes block is
 * parsed from whatever bytes follow the path.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpMkdir;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdirCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        FileAttributes attrs = FileAttributesCodec.readValue(in);
        return new SshFxpMkdir(id, path, attrs);
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpMkdir msg = (SshFxpMkdir) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.path, out);
        FileAttributesCodec.writeValue(msg.attributes, out);
    }
}
