/*
 * Reports a failed authentication attempt. It lists the method names that may still be tried and
 * whether the attempt counted as a partial success, then dispatches to the nested Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.List;

public class SshMsgUserAuthFailure extends Message<SshMsgUserAuthFailure.Handler> {

    /**
     * The list is stored as given and not copied, so later changes the caller makes to it show
     * through this field.
     */
    public final List<String> authenticationsThatCanContinue;
    public final boolean partialSuccess;

    public SshMsgUserAuthFailure(List<String> authenticationsThatCanContinue, boolean partialSuccess) {
        this.authenticationsThatCanContinue = authenticationsThatCanContinue;
        this.partialSuccess = partialSuccess;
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
        void handle(SshMsgUserAuthFailure message, MessageConnection<Message> connection);
    }
}
