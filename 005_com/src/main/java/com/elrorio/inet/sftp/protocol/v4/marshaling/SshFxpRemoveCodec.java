/*
 * Encodes and decodes a file-removal request: a 32-bit request id followed by the filename as a
 * UTF-8 string. read builds a SshFxpRemove from these fields and write emits them in the same
 * order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRemove;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemoveCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // This order must match write, or the id bytes would be parsed as the start of the
        // filename string.
        int id = Uint32Codec.readValue(in);
        String filename = StringCodec.readUtf8Value(in);
        return new SshFxpRemove(id, filename);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpRemove remove = (SshFxpRemove) message;
        Uint32Codec.writeValue(remove.id, out);
        StringCodec.writeUtf8Value(remove.filename, out);
    }

}
