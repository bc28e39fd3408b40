/*
 * Data message for one channel, carrying a slice of a byte array; accept passes it, along with the
 * connection, to its Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelData extends Message<SshMsgChannelData.Handler> {

    public final int recipientChannel;
    /**
     * Held by reference, not copied, so later writes to the array change the message; only
     * data[offset, offset+length) is payload.
     */
    public final byte[] data;
    public final int offset;
    public final int length;

    public SshMsgChannelData(int recipientChannel, byte[] data, int offset, int length) {
        this.recipientChannel = recipientChannel;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public SshMsgChannelData(int recipientChannel, byte[] data) {
        // Covers the whole array; a null array throws NullPointerException here.
        this(recipientChannel, data, 0, data.length);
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
        void handle(SshMsgChannelData message, MessageConnection<Message> connection);
    }
}
