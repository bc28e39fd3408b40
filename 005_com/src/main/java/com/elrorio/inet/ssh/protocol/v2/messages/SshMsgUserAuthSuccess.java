/*
 * Signals that user authentication has succeeded. It carries no fields, and accept only forwards
 * this instance with the connection to the nested Handler's handle method.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthSuccess extends Message<SshMsgUserAuthSuccess.Handler> {


    public SshMsgUserAuthSuccess() {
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
        void handle(SshMsgUserAuthSuccess message, MessageConnection<Message> connection);
    }
}
