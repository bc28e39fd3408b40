/*
 * Converts the group message of a group-exchange key agreement to and from bytes: the prime p,
 * then the generator g, each as an mpint through MpintCodec. Both methods handle p before g, and
 * the wire order depends on this.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhGexGroupCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        BigInteger  p   = MpintCodec.readValue(inputStream);
        BigInteger  g   = MpintCodec.readValue(inputStream);

        return new SshMsgKexDhGexGroup(p, g);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        // The cast throws ClassCastException for any other message type, before p is written.
        SshMsgKexDhGexGroup x   = (SshMsgKexDhGexGroup)message;

        MpintCodec.writeValue(x.p, outputStream);
        MpintCodec.writeValue(x.g, outputStream);
    }
}
