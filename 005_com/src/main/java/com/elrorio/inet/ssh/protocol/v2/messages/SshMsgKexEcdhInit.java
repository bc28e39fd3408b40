/*
 * Carries one PublicKey, qc, for the elliptic curve Diffie-Hellman init step, the same kind of
 * value that exchangeHashFor takes as qc. accept routes the message with its connection to the
 * nested Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.security.PublicKey;

public class SshMsgKexEcdhInit extends Message<SshMsgKexEcdhInit.Handler> {

    public final PublicKey qc;

    public SshMsgKexEcdhInit(PublicKey qc) {
        this.qc = qc;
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
        void handle(SshMsgKexEcdhInit message, MessageConnection<Message> connection);
    }
}
