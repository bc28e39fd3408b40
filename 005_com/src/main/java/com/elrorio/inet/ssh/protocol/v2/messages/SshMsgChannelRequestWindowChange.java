/*
 * Carries a terminal window size change for one channel as four dimension values. accept hands
 * this message and its connection to the nested Handler's handle method.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelRequestWindowChange extends SshMsgChannelRequest<SshMsgChannelRequestWindowChange.Handler> {

    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;

    public SshMsgChannelRequestWindowChange(int recipientChannel, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight) {
        // The second superclass argument is fixed at false, so no caller of this constructor can
        // choose it for a window-change request.
        super(recipientChannel, false);
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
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
        void handle(SshMsgChannelRequestWindowChange message, MessageConnection<Message> connection);
    }
}
