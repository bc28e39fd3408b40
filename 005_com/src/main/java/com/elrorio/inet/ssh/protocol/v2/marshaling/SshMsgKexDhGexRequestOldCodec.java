/*
 * Converts the single-value form of the group-exchange request to and from bytes. It carries only
 * n, as one 32-bit value kept as an int.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgKexDhGexRequestOldCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        int  n   = Uint32Codec.readValue(inputStream);

        return new SshMsgKexDhGexRequestOld(n);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        // The cast throws ClassCastException for any other message type, before n is written.
        SshMsgKexDhGexRequestOld    x = (SshMsgKexDhGexRequestOld)message;

        Uint32Codec.writeValue(x.n, outputStream);
    }
}
