/*
 * Marshals an attribute-change request as a request id, a UTF-8 path, and then a block of file
 * attributes. FileAttributesCodec's static read and write methods handle the attribute block, so
 * this class only orders the three fields.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSetStat;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetStatCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String path = StringCodec.readUtf8Value(in);
        // The attribute block comes after the path and is read from the same stream, so the path
        // must be fully consumed first.
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpSetStat(id, path, attributes);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast fails for any Message type other than SshFxpSetStat.
        SshFxpSetStat msg = (SshFxpSetStat) message;
        Uint32Codec.writeValue(msg.id, out);
        StringCodec.writeUtf8Value(msg.path, out);
        // The attributes are written last, matching the read order above.
        FileAttributesCodec.writeValue(msg.attributes, out);
    }
}
