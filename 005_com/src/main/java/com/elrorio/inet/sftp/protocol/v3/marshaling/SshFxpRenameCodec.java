/*
 * Marshals a rename request as a request id followed by two UTF-8 strings, the old path and then
 * the new path. The read and write methods must keep these two strings in the same order, or the
 * decoded message would rename in the opposite direction.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRename;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRenameCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String oldPath = StringCodec.readUtf8Value(in);
        // The new path comes second, directly after the old path.
        String newPath = StringCodec.readUtf8Value(in);
        return new SshFxpRename(id, oldPath, newPath);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast throws if the message is not an SshFxpRename.
        SshFxpRename msg = (SshFxpRename) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.oldPath, out);
        StringCodec.writeUtf8Value(msg.newPath, out);
    }
}
