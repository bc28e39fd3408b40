/*
 * Carries two BigInteger values, p and g, for the group exchange group step, and dispatches itself
 * with its connection to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.math.BigInteger;

public class SshMsgKexDhGexGroup extends Message<SshMsgKexDhGexGroup.Handler> {

    public final BigInteger p;
    public final BigInteger g;

    public SshMsgKexDhGexGroup(BigInteger p, BigInteger g) {
        this.p = p;
        this.g = g;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexGroup message, MessageConnection<Message> connection);
    }
}
