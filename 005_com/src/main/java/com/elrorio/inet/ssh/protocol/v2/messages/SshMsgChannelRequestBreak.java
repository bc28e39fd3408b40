/*
 * Break request on a channel, carrying a break length; accept hands it, with the connection, to
 * the Handler overload for this class.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestBreak extends SshMsgChannelRequest<SshMsgChannelRequestBreak.Handler> {

    /**
     * Stored as given, with no range check.
     */
    public final int breakLength;

    public SshMsgChannelRequestBreak(int recipientChannel, boolean wantReply, int breakLength) {
        super(recipientChannel, wantReply);
        this.breakLength = breakLength;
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
        void handle(SshMsgChannelRequestBreak message, MessageConnection<Message> connection);
    }
}
