/*
 * Represents a global request by its name and raw payload bytes, which are left uninterpreted
 * here, and routes itself to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgGlobalRequestUnknown extends SshMsgGlobalRequest<SshMsgGlobalRequestUnknown.Handler> {

    public final String requestName;
    public final byte[] data;

    public SshMsgGlobalRequestUnknown(boolean wantReply, String requestName, byte[] data) {
        super(wantReply);
        this.requestName = requestName;
        this.data = data;
    }

    /**
     * Same as the first constructor with the name and flag arguments swapped; both store identical
     * fields, and only the parameter order differs.
     */
    public SshMsgGlobalRequestUnknown(String requestName, boolean wantReply, byte[] data) {
        this(wantReply, requestName, data);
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
        void handle(SshMsgGlobalRequestUnknown message, MessageConnection<Message> connection);
    }
}
