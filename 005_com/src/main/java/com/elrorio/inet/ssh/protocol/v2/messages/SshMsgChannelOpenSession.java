/*
 * Channel-open request for a session, carrying only the common open fields kept by
 * SshMsgChannelOpen; accept passes it, with the connection, to the Handler overload for this
 * class.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelOpenSession extends SshMsgChannelOpen<SshMsgChannelOpenSession.Handler> {


    public SshMsgChannelOpenSession(int senderChannel, long initialWindowSize, int maxPacketSize) {
        super(senderChannel, initialWindowSize, maxPacketSize);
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
        void handle(SshMsgChannelOpenSession message, MessageConnection<Message> connection);
    }
}
