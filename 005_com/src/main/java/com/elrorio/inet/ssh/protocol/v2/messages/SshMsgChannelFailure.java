/*
 * Failure reply for one channel, identified by recipientChannel. accept hands it, with the
 * connection, to the handler overload for this exact class, and handlerClass names that Handler
 * interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelFailure extends Message<SshMsgChannelFailure.Handler> {

    public final int recipientChannel;

    public SshMsgChannelFailure(int recipientChannel) {
        this.recipientChannel = recipientChannel;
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
        void handle(SshMsgChannelFailure message, MessageConnection<Message> connection);
    }
}
