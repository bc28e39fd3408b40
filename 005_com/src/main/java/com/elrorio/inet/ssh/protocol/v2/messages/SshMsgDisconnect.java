/*
 * Describes why a connection is being closed, using a numeric reason code plus readable text and a
 * language tag, and passes itself to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgDisconnect extends Message<SshMsgDisconnect.Handler> {

    public final int reasonCode;
    public final String description;
    public final String languageTag;

    public SshMsgDisconnect(int reasonCode, String description, String languageTag) {
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    /**
     * Stores the enum constant's code field, so both constructors yield the same int reasonCode; a
     * null reason fails with a NullPointerException at reason.code.
     */
    public SshMsgDisconnect(DisconnectReason reason, String description, String languageTag) {
        this(reason.code, description, languageTag);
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
        void handle(SshMsgDisconnect message, MessageConnection<Message> connection);
    }
}
