/*
 * Requests authentication with no credentials, carrying only the base class's username and service
 * name. accept routes it with its connection to the nested Handler, and a SshMsgUserAuthFailure
 * reply can list the methods still open.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthRequestNone extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNone.Handler> {


    public SshMsgUserAuthRequestNone(String username, String serviceName) {
        super(username, serviceName);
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
        void handle(SshMsgUserAuthRequestNone message, MessageConnection<Message> connection);
    }
}
