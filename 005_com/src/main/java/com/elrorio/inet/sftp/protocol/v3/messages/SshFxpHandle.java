/*
 * Message of an id and a handle byte array, the same field type that SshFxpRead, SshFxpFstat,
 * SshFxpFsetStat and SshFxpReaddir carry; accept passes it to the matching Handler together with
 * the connection.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpHandle extends Message<SshFxpHandle.Handler> {

    public final int id;
    public final byte[] handle;

    public SshFxpHandle(int id, byte[] handle) {
        this.id = id;
        this.handle = handle;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpHandle message, MessageConnection<Message> connection);
    }
}
