/*
 * Tells the peer how many more bytes it may send on a channel, and dispatches itself with its
 * connection to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelWindowAdjust extends Message<SshMsgChannelWindowAdjust.Handler> {

    public final int recipientChannel;
    /**
     * A long holds every unsigned 32-bit value the SSH wire field can carry, where an int would
     * show anything above 2147483647 as negative.
     */
    public final long bytesToAdd;

    public SshMsgChannelWindowAdjust(int recipientChannel, long bytesToAdd) {
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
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
        void handle(SshMsgChannelWindowAdjust message, MessageConnection<Message> connection);
    }
}
