/*
 * Marshals the SFTP CLOSE request: a 32-bit request id followed by the handle of the file or
 * directory to close, written as a length-prefixed SSH string. Both read and write keep that field
 * order.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpCloseCodec implements StreamCodec<Message> {

    public SshFxpCloseCodec() {
    }

    @Override
    public Message read(InputStream input)
        throws IOException
    {
        int i = Uint32Codec.readValue(input);
        // The handle is kept as raw bytes rather than decoded as text.
        byte handle[] = StringCodec.readValue(input);
        return new SshFxpClose(i, handle);
    }

    @Override
    public void write(Message message, OutputStream output)
        throws IOException
    {
        // The cast throws ClassCastException if any other message type is routed to this codec.
        SshFxpClose close = (SshFxpClose)message;
        Uint32Codec.writeValue(close.id, output);
        StringCodec.writeValue(close.handle, output);
    }
}
