/*
 * Report of an exit status on a channel, dispatched through its own Handler together with the
 * connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestExitStatus extends SshMsgChannelRequest<SshMsgChannelRequestExitStatus.Handler> {

    public final int exitStatus;

    public SshMsgChannelRequestExitStatus(int recipientChannel, int exitStatus) {
        // wantReply is fixed to false, so this request never asks for a reply.
        super(recipientChannel, false);
        this.exitStatus = exitStatus;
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
        void handle(SshMsgChannelRequestExitStatus message, MessageConnection<Message> connection);
    }
}
