/*
 * Carries a single BigInteger value, e, for the group exchange init step, and dispatches itself
 * with its connection to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.math.BigInteger;

public class SshMsgKexDhGexInit extends Message<SshMsgKexDhGexInit.Handler> {

    public final BigInteger e;

    public SshMsgKexDhGexInit(BigInteger e) {
        this.e = e;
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
        void handle(SshMsgKexDhGexInit message, MessageConnection<Message> connection);
    }
}
