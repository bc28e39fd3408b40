/*
 * Holds a user authentication request by its method name, with that method's payload left as raw
 * bytes beside the username and service name. It routes itself to the nested Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthRequestUnknown extends SshMsgUserAuthRequest<SshMsgUserAuthRequestUnknown.Handler> {

    public final String method;
    /**
     * Stored as the array passed in, so later writes to that array change what this message holds.
     */
    public final byte[] data;

    public SshMsgUserAuthRequestUnknown(String username, String serviceName, String method, byte[] data) {
        super(username, serviceName);
        this.method = method;
        this.data = data;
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
        void handle(SshMsgUserAuthRequestUnknown message, MessageConnection<Message> connection);
    }
}
