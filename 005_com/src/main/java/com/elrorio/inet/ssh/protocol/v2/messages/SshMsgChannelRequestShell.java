/*
 * Request to start a shell on a channel, carrying only the common request fields; accept passes
 * it, with the connection, to the Handler overload for this class.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestShell extends SshMsgChannelRequest<SshMsgChannelRequestShell.Handler> {


    public SshMsgChannelRequestShell(int recipientChannel, boolean wantReply) {
        super(recipientChannel, wantReply);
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
        void handle(SshMsgChannelRequestShell message, MessageConnection<Message> connection);
    }
}
