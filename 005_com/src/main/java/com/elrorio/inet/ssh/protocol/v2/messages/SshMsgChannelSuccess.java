/*
 * Acknowledges a request on the channel numbered recipientChannel. handlerClass names the nested
 * Handler type, and accept passes this message with its connection to that handler's handle
 * method.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelSuccess extends Message<SshMsgChannelSuccess.Handler> {

    public final int recipientChannel;

    public SshMsgChannelSuccess(int recipientChannel) {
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
        void handle(SshMsgChannelSuccess message, MessageConnection<Message> connection);
    }
}
