/*
 * Request to start a named subsystem on a channel. The name is stored as given, wantReply is set
 * by the caller, and accept dispatches the message through its own Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestSubsystem extends SshMsgChannelRequest<SshMsgChannelRequestSubsystem.Handler> {

    public final String subsystemName;

    public SshMsgChannelRequestSubsystem(int recipientChannel, boolean wantReply, String subsystemName) {
        super(recipientChannel, wantReply);
        this.subsystemName = subsystemName;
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
        void handle(SshMsgChannelRequestSubsystem message, MessageConnection<Message> connection);
    }
}
