/*
 * Codes a write request: a 32-bit request id, the file handle as a length-prefixed byte string, a
 * 64-bit file offset, and the data as another byte string. The handle and data are kept as raw
 * bytes rather than decoded as UTF-8 text.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpWrite;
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
        byte[] handle = StringCodec.readValue(in);
        long offset = Uint64Codec.readValue(in);
        byte[] data = StringCodec.readValue(in);
        return new SshFxpWrite(id, handle, offset, data);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpWrite write = (SshFxpWrite) message;
        Uint32Codec.writeValue(write.id, out);
        StringCodec.writeValue(write.handle, out);
        Uint64Codec.writeValue(write.offset, out);
        // Only the slice starting at dataOffset and running for dataLength bytes is sent, while
        // read takes the whole received byte string as data.
        StringCodec.writeValue(write.data, write.dataOffset, write.dataLength, out);
    }

}
