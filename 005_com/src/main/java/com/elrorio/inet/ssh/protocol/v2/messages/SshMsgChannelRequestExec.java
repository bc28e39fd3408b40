/*
 * Request to run a command string on a channel. The command is stored as given, and accept
 * dispatches the message, with the connection, to the Handler overload for this class.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestExec extends SshMsgChannelRequest<SshMsgChannelRequestExec.Handler> {

    public final String command;

    public SshMsgChannelRequestExec(int recipientChannel, boolean wantReply, String command) {
        super(recipientChannel, wantReply);
        this.command = command;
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
        void handle(SshMsgChannelRequestExec message, MessageConnection<Message> connection);
    }
}
