/*
 * Carries the server's host key, a BigInteger f and a Signature for the group exchange reply, and
 * dispatches itself to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.math.BigInteger;
import java.security.PublicKey;

public class SshMsgKexDhGexReply extends Message<SshMsgKexDhGexReply.Handler> {

    public final PublicKey hostKey;
    public final BigInteger f;
    public final Signature signature;

    public SshMsgKexDhGexReply(PublicKey hostKey, BigInteger f, Signature signature) {
        this.hostKey = hostKey;
        this.f = f;
        this.signature = signature;
    }

    /**
     * Unlike the final fields, this field is public, mutable and not set by the constructor, so it
     * stays null until code outside this class assigns it.
     */
    public byte[] hostKeyBlob;

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexReply message, MessageConnection<Message> connection);
    }
}
