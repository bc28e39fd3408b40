/*
 * Holds an SSH message whose type has no dedicated class, keeping its numeric code and raw bytes,
 * and hands itself to a Handler for processing.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class UnknownMessage extends Message<UnknownMessage.Handler> {

    public final int code;
    public final byte[] data;

    public UnknownMessage(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        // Tells the caller which handler type should receive this message.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        // Double dispatch: the message calls back the handler method typed for it.
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(UnknownMessage message, MessageConnection<Message> connection);
    }
}
