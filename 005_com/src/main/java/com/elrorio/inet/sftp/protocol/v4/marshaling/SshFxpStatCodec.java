/*
 * Codes a stat request: a 32-bit request id, a UTF-8 path, then a 32-bit flags word naming the
 * attributes asked for. FileAttributeFlagsFormat turns that integer into a FileAttributeFlags on
 * read and back into an integer on write.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        // The whole flags word is read as one uint32 before parsing; the meaning of each bit is
        // decided in FileAttributeFlagsFormat.
        FileAttributeFlags flags = FileAttributeFlagsFormat.parse(Uint32Codec.readValue(in));
        return new SshFxpStat(id, path, flags);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpStat stat = (SshFxpStat) message;
        Uint32Codec.writeValue(stat.id, out);
        StringCodec.writeUtf8Value(stat.path, out);
        Uint32Codec.writeValue(FileAttributeFlagsFormat.format(stat.flags), out);
    }

}
