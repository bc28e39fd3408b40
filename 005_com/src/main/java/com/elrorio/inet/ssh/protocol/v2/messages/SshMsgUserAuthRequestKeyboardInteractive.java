/*
 * Starts keyboard-interactive authentication for a user and service. It adds a language tag and a
 * list of requested submethod names to the base fields, and routes itself to the nested Handler
 * through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.List;

public class SshMsgUserAuthRequestKeyboardInteractive extends SshMsgUserAuthRequest<SshMsgUserAuthRequestKeyboardInteractive.Handler> {

    public final String languageTag;
    /**
     * An empty list is accepted like any other, because the constructor does no checking on either
     * added field.
     */
    public final List<String> submethods;

    public SshMsgUserAuthRequestKeyboardInteractive(String username, String serviceName, String languageTag, List<String> submethods) {
        super(username, serviceName);
        this.languageTag = languageTag;
        this.submethods = submethods;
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
        void handle(SshMsgUserAuthRequestKeyboardInteractive message, MessageConnection<Message> connection);
    }
}
