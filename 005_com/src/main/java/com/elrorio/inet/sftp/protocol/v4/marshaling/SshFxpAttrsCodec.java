/*
 * Encodes and decodes an attributes reply as a 32-bit request id followed by a file-attributes
 * block. FileAttributesCodec does the attribute work, and the id and attributes are read and
 * written in the same order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpAttrs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrsCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        // This read has to come after the id, because the attributes follow the id on the wire.
        FileAttributes attributes = FileAttributesCodec.readValue(in);
        return new SshFxpAttrs(id, attributes);
    }

    @Override
    public void write(Message value, OutputStream out) throws IOException {
        // The cast assumes the caller picked this codec by message type; any other Message fails
        // here with a ClassCastException before anything is written.
        SshFxpAttrs attrs = (SshFxpAttrs) value;
        Uint32Codec.writeValue(attrs.id, out);
        FileAttributesCodec.writeValue(attrs.attributes, out);
    }
}
