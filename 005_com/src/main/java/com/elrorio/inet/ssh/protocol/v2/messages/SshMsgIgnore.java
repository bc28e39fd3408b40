/*
 * Carries a payload the receiver is expected to discard, stored as the byte array given, and
 * routes itself with its connection to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgIgnore extends Message<SshMsgIgnore.Handler> {

    public final byte[] data;

    public SshMsgIgnore(byte[] data) {
        this.data = data;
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
        void handle(SshMsgIgnore message, MessageConnection<Message> connection);
    }
}
