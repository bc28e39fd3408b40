/*
 * Channel request of an unrecognised type, keeping the type string and the remaining bytes as an
 * opaque array alongside the common request fields; accept routes it to its Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestUnknown extends SshMsgChannelRequest<SshMsgChannelRequestUnknown.Handler> {

    public final String requestType;
    /**
     * Held by reference, not copied.
     */
    public final byte[] data;

    public SshMsgChannelRequestUnknown(int recipientChannel, boolean wantReply, String requestType, byte[] data) {
        super(recipientChannel, wantReply);
        this.requestType = requestType;
        this.data = data;
    }

    /**
     * Same as the main constructor, with requestType and wantReply swapped in the parameter list.
     */
    public SshMsgChannelRequestUnknown(int recipientChannel, String requestType, boolean wantReply, byte[] data) {
        this(recipientChannel, wantReply, requestType, data);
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
        void handle(SshMsgChannelRequestUnknown message, MessageConnection<Message> connection);
    }
}
