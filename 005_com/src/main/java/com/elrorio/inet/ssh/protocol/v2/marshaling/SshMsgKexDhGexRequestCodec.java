/*
 * Converts a group-exchange request to and from bytes as three 32-bit values in the order min, n,
 * max. Each is kept as an int.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgKexDhGexRequestCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        int     min = Uint32Codec.readValue(inputStream);
        int     n   = Uint32Codec.readValue(inputStream);
        int     max = Uint32Codec.readValue(inputStream);

        return new SshMsgKexDhGexRequest(min, n, max);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        SshMsgKexDhGexRequest   x = (SshMsgKexDhGexRequest)message;

        // Fields go out in the order read expects them, min, n, max, and are written as given.
        Uint32Codec.writeValue(x.min, outputStream);
        Uint32Codec.writeValue(x.n, outputStream);
        Uint32Codec.writeValue(x.max, outputStream);
    }
}
