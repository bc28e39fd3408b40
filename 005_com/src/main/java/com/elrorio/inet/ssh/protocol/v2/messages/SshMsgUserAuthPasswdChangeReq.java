/*
 * Asks the client to change its password, holding the prompt text and its language tag, and
 * dispatches itself to the nested Handler through accept. The reply takes the form of
 * SshMsgUserAuthRequestNewPassword.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUserAuthPasswdChangeReq extends Message<SshMsgUserAuthPasswdChangeReq.Handler> {

    public final String prompt;
    public final String languageTag;

    public SshMsgUserAuthPasswdChangeReq(String prompt, String languageTag) {
        this.prompt = prompt;
        this.languageTag = languageTag;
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
        void handle(SshMsgUserAuthPasswdChangeReq message, MessageConnection<Message> connection);
    }
}
