/*
 * Reads and writes a file-removal request as a 32-bit request id followed by the file name as a
 * UTF-8 string. The write method emits the fields in the same order that read consumes them.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRemove;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemoveCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The file name is a text string, decoded as UTF-8 rather than kept as raw bytes.
        String filename = StringCodec.readUtf8Value(in);
        return new SshFxpRemove(id, filename);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast fails with ClassCastException for any message other than SshFxpRemove.
        SshFxpRemove msg = (SshFxpRemove) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.filename, out);
    }
}
