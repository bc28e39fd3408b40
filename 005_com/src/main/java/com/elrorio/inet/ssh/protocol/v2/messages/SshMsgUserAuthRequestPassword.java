/*
 * Authenticates a user for a service with a single password string, and hands itself with its
 * connection to the nested Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthRequestPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPassword.Handler> {

    /**
     * Differs from SshMsgUserAuthRequestNewPassword in carrying one password and no replacement.
     */
    public final String password;

    public SshMsgUserAuthRequestPassword(String username, String serviceName, String password) {
        super(username, serviceName);
        this.password = password;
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
        void handle(SshMsgUserAuthRequestPassword message, MessageConnection<Message> connection);
    }
}
