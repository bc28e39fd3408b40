/*
 * Channel-open request of an unrecognised type, keeping the type string and the remaining bytes as
 * an opaque array alongside the common open fields.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelOpenUnknown extends SshMsgChannelOpen<SshMsgChannelOpenUnknown.Handler> {

    public final String channelType;
    /**
     * Stored by reference, not copied.
     */
    public final byte[] data;

    public SshMsgChannelOpenUnknown(int senderChannel, long initialWindowSize, int maxPacketSize, String channelType, byte[] data) {
        super(senderChannel, initialWindowSize, maxPacketSize);
        this.channelType = channelType;
        this.data = data;
    }

    /**
     * Gives the same result as the main constructor; only the parameter order differs, with
     * channelType first.
     */
    public SshMsgChannelOpenUnknown(String channelType, int senderChannel, long initialWindowSize, int maxPacketSize, byte[] data) {
        this(senderChannel, initialWindowSize, maxPacketSize, channelType, data);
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
        void handle(SshMsgChannelOpenUnknown message, MessageConnection<Message> connection);
    }
}
