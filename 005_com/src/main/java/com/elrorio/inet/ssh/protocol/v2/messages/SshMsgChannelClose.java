/*
 * Close message for one channel, identified by recipientChannel. accept calls the handler's
 * overload for this exact class, and handlerClass reports which Handler interface a handler must
 * implement to receive it.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelClose extends Message<SshMsgChannelClose.Handler> {

    public final int recipientChannel;

    public SshMsgChannelClose(int recipientChannel) {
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
        void handle(SshMsgChannelClose message, MessageConnection<Message> connection);
    }
}
