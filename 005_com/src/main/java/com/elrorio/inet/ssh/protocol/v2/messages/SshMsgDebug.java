/*
 * Holds a debug text with a language tag and a flag saying whether the receiver should display it
 * regardless. accept forwards the message and its connection to the nested Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgDebug extends Message<SshMsgDebug.Handler> {

    public final boolean alwaysDisplay;
    public final String message;
    public final String languageTag;

    public SshMsgDebug(boolean alwaysDisplay, String message, String languageTag) {
        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.languageTag = languageTag;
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
        void handle(SshMsgDebug message, MessageConnection<Message> connection);
    }
}
