/*
 * Carries a keyboard-interactive challenge: a name, an instruction, a language tag and an ordered
 * list of prompts, each with its own echo flag. It hands itself to the nested Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.List;

public class SshMsgUserAuthInfoRequest extends Message<SshMsgUserAuthInfoRequest.Handler> {

    public final String name;
    public final String instruction;
    public final String languageTag;
    /**
     * Kept as passed in; SshMsgUserAuthInfoResponse holds its answers as a plain list, so answers
     * are matched to prompts by position.
     */
    public final List<UserAuthInfoRequestPrompt> prompts;

    public SshMsgUserAuthInfoRequest(String name, String instruction, String languageTag, List<UserAuthInfoRequestPrompt> prompts) {
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        this.prompts = prompts;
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
        void handle(SshMsgUserAuthInfoRequest message, MessageConnection<Message> connection);
    }
}
