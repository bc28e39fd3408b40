/*
 * Marshals the SFTP ATTRS response, which carries a request id followed by a file attribute block.
 * Both read and write use the same field order, first the id as a 32-bit unsigned integer and then
 * the attributes through FileAttributesCodec, so a written message reads back with the same
 * fields.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpAttrs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrsCodec implements StreamCodec<Message> {

    public SshFxpAttrsCodec() {
    }

    @Override
    public Message read(InputStream input)
        throws IOException
    {
        int i = Uint32Codec.readValue(input);
        FileAttributes attributes = FileAttributesCodec.readValue(input);
        return new SshFxpAttrs(i, attributes);
    }

    @Override
    public void write(Message message, OutputStream output)
        throws IOException
    {
        // The cast throws ClassCastException if any other message type is routed to this codec.
        SshFxpAttrs attrs = (SshFxpAttrs)message;
        Uint32Codec.writeValue(attrs.id, output);
        FileAttributesCodec.writeValue(attrs.attributes, output);
    }
}
