/*
 * Failure reply to a channel open, carrying a numeric reason code, a description and a language
 * tag; accept routes it to its Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelOpenFailure extends Message<SshMsgChannelOpenFailure.Handler> {

    public final int recipientChannel;
    /**
     * A raw int, so codes outside ChannelOpenFailureReason can be represented.
     */
    public final int reasonCode;
    public final String description;
    public final String languageTag;

    public SshMsgChannelOpenFailure(int recipientChannel, int reasonCode, String description, String languageTag) {
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public SshMsgChannelOpenFailure(int recipientChannel, ChannelOpenFailureReason reason, String description, String languageTag) {
        // Maps the enum to its code; for example, SSH_OPEN_CONNECT_FAILED becomes 2.
        this(recipientChannel, reason.code, description, languageTag);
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
        void handle(SshMsgChannelOpenFailure message, MessageConnection<Message> connection);
    }
}
