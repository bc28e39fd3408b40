/*
 * Holds the init message, whose only field is a protocol version number; it has no request id, and
 * accept dispatches it to its Handler.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpInit extends Message<SshFxpInit.Handler> {

    public final int version;

    public SshFxpInit(int version) {
        this.version = version;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpInit message, MessageConnection<Message> connection);
    }
}
