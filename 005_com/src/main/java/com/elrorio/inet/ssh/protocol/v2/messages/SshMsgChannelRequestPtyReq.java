/*
 * Pseudo-terminal request on a channel, carrying the terminalEnvironmentVariable string, a size in
 * characters and in pixels, and a list of terminal modes; accept routes it to its Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.List;

public class SshMsgChannelRequestPtyReq extends SshMsgChannelRequest<SshMsgChannelRequestPtyReq.Handler> {

    public final String terminalEnvironmentVariable;
    /**
     * The size comes in two units: characters wide by rows high, and pixels wide by pixels high.
     */
    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;
    /**
     * The list is stored by reference, not copied, so later changes to it show through in the
     * message.
     */
    public final List<TerminalMode> terminalModes;

    public SshMsgChannelRequestPtyReq(int recipientChannel, boolean wantReply, String terminalEnvironmentVariable, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight, List<TerminalMode> terminalModes) {
        super(recipientChannel, wantReply);
        this.terminalEnvironmentVariable = terminalEnvironmentVariable;
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
        this.terminalModes = terminalModes;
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
        void handle(SshMsgChannelRequestPtyReq message, MessageConnection<Message> connection);
    }
}
