/*
 * Authenticates with a password while replacing it. It carries both the old and the new password
 * beside the username and service name, and dispatches itself to the nested Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthRequestNewPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNewPassword.Handler> {

    public final String oldPassword;
    public final String newPassword;

    public SshMsgUserAuthRequestNewPassword(String username, String serviceName, String oldPassword, String newPassword) {
        super(username, serviceName);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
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
        void handle(SshMsgUserAuthRequestNewPassword message, MessageConnection<Message> connection);
    }
}
