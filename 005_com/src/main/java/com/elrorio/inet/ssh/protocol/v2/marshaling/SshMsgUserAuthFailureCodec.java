/*
 * Reads and writes a user-auth failure body: a name-list of authentication methods, as a
 * comma-separated US-ASCII string, then a one-byte partial-success flag.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stream <> {@link SshMsgUserAuthFailure} codec.
 *
 * @see SshMsgUserAuthFailure
 */
public class SshMsgUserAuthFailureCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // On the wire the list comes first and the flag second; read and write must keep that
        // order.
        List<String> authenticationsThatCanContinue = NameListCodec.readUsAsciiValue(stream);
        boolean partialSuccess = BooleanCodec.readBoolean(stream);
        return new SshMsgUserAuthFailure(authenticationsThatCanContinue, partialSuccess);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUserAuthFailure msg = (SshMsgUserAuthFailure) message;
        NameListCodec.writeUsAsciiValue(msg.authenticationsThatCanContinue, stream);
        BooleanCodec.writeBoolean(msg.partialSuccess, stream);
    }
}
