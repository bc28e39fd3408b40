/*
 * Marshals a write request as a request id, an opaque handle, a 64-bit file offset and a
 * length-prefixed block of data, in that order. On write, the data can be a slice of a larger
 * array, chosen by the message's data offset and length.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWriteCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // The handle and the data are both byte strings, kept as raw bytes rather than decoded as
        // text.
        byte[] handle = StringCodec.readValue(in);
        // The offset is read with the 64-bit codec, so it fits in a long.
        long offset = Uint64Codec.readValue(in);
        byte[] data = StringCodec.readValue(in);
        return new SshFxpWrite(id, handle, offset, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpWrite msg = (SshFxpWrite) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeValue(msg.handle, out);
        Uint64Codec.writeValue(msg.offset, out);
        // Only dataLength bytes starting at dataOffset in msg.data are written. For example,
        // offset 4 and length 10 send bytes 4 through 13 with a length prefix of 10.
        StringCodec.writeValue(msg.data, msg.dataOffset, msg.dataLength, out);
    }
}
