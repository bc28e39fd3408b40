/*
 * Carries three int values, min, n and max, for a Diffie-Hellman group exchange request, and
 * routes itself to the nested Handler through accept. The constructor stores them without checking
 * their order, so min <= n <= max is not enforced here.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgKexDhGexRequest extends Message<SshMsgKexDhGexRequest.Handler> {

    public final int min;
    public final int n;
    public final int max;

    public SshMsgKexDhGexRequest(int min, int n, int max) {
        this.min = min;
        this.n = n;
        this.max = max;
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
        void handle(SshMsgKexDhGexRequest message, MessageConnection<Message> connection);
    }
}
