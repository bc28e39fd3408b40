/*
 * Handles the attribute-setting request, whose body is a 32-bit request id, a UTF-8 path and an
 * attribute block. The id and path are coded here, and the attribute block is handed to
 * FileAttributesCodec, which alone defines its layout.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSetStat;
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
        // The attribute block is the last field, so its length is whatever FileAttributesCodec
        // consumes from the stream.
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpSetStat(id, path, attributes);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpSetStat setstat = (SshFxpSetStat) message;
        Uint32Codec.writeValue(setstat.id, out);
        StringCodec.writeUtf8Value(setstat.path, out);
        FileAttributesCodec.writeValue(setstat.attributes, out);
    }

}
