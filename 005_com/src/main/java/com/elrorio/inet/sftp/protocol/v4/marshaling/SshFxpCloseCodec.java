/*
 * Encodes and decodes a close request: a 32-bit request id followed by the handle as a
 * length-prefixed string, through the SSH primitive codecs.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpCloseCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // Java evaluates constructor arguments left to right, so the id is read before the handle,
        // matching the wire order that write uses.
        return new SshFxpClose(Uint32Codec.readValue(in), StringCodec.readValue(in));
    }

    @Override
    public void write(Message value, OutputStream out) throws IOException {
        // Any Message other than SshFxpClose fails at this cast with a ClassCastException and
        // writes nothing.
        SshFxpClose close = (SshFxpClose) value;
        Uint32Codec.writeValue(close.id, out);
        StringCodec.writeValue(close.handle, out);
    }
}
