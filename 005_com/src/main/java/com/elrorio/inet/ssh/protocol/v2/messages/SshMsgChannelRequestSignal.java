/*
 * Request delivering a named signal on a channel, dispatched through its own Handler together with
 * the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestSignal extends SshMsgChannelRequest<SshMsgChannelRequestSignal.Handler> {

    public final String signalName;

    public SshMsgChannelRequestSignal(int recipientChannel, String signalName) {
        // wantReply is always false; the caller cannot ask for a reply.
        super(recipientChannel, false);
        this.signalName = signalName;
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
        void handle(SshMsgChannelRequestSignal message, MessageConnection<Message> connection);
    }
}
