/*
 * Carries the user's answers to a keyboard-interactive challenge as a list of strings, one per
 * prompt by position. accept routes the message with its connection to the nested Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.List;

public class SshMsgUserAuthInfoResponse extends Message<SshMsgUserAuthInfoResponse.Handler> {

    public final List<String> responses;

    public SshMsgUserAuthInfoResponse(List<String> responses) {
        this.responses = responses;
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
        void handle(SshMsgUserAuthInfoResponse message, MessageConnection<Message> connection);
    }
}
