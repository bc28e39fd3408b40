/*
 * Marshals an lstat request: a uint32 id, the path as a UTF-8 SSH string, then the requested
 * attribute flags as a uint32 bit field. Unlike the handle-based fstat codec, the target is text,
 * so it goes through readUtf8Value and writeUtf8Value. The flags pass through
 * FileAttributeFlagsFormat in both directions.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpLstat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstatCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        FileAttributeFlags flags = FileAttributeFlagsFormat.parse(Uint32Codec.readValue(in));
        return new SshFxpLstat(id, path, flags);
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpLstat msg = (SshFxpLstat) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.path, out);
        Uint32Codec.writeValue(FileAttributeFlagsFormat.format(msg.flags), out);
    }
}
