/*
 * Reads and writes a service-accept body, which is a single service name sent as a length-prefixed
 * US-ASCII string. Read and write use the same StringCodec charset so the two directions stay
 * symmetric.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream <> {@link SshMsgServiceAccept} codec.
 *
 * @see SshMsgServiceAccept
 */
public class SshMsgServiceAcceptCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        String serviceName = StringCodec.readUsAsciiValue(stream);
        return new SshMsgServiceAccept(serviceName);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type passed here fails with a ClassCastException.
        SshMsgServiceAccept msg = (SshMsgServiceAccept) message;
        StringCodec.writeUsAsciiValue(msg.serviceName, stream);
    }
}
