/*
 * Marshals an fsetstat request body as a uint32 request id, the file handle as an SSH string of
 * raw bytes, and a file attributes block. read and write must keep these three fields in the same
 * order, because no field carries a tag that would tell them apart. The handle is kept as bytes
 * rather than decoded as UTF-8 text the way paths are.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpFsetStat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetStatCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        byte[] handle = StringCodec.readValue(in);
        FileAttributes attrs = FileAttributesCodec.readValue(in);
        return new SshFxpFsetStat(id, handle, attrs);
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpFsetStat msg = (SshFxpFsetStat) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeValue(msg.handle, out);
        FileAttributesCodec.writeValue(msg.attributes, out);
    }
}
