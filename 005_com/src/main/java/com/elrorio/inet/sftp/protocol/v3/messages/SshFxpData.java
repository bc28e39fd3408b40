/*
 * Message of an id plus a byte array; the constructor keeps the caller's array reference, so later
 * changes to that array show through data. accept calls Handler.handle.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpData extends Message<SshFxpData.Handler> {

    public final int id;
    public final byte[] data;

    public SshFxpData(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpData message, MessageConnection<Message> connection);
    }
}
