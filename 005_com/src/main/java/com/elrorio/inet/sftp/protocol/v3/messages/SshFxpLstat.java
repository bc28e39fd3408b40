/*
 * Message of an id and a path string, the same shape as SshFxpStat, SshFxpOpendir, SshFxpReadLink,
 * SshFxpRealPath and SshFxpRmdir; only the class and its Handler distinguish the operation.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpLstat extends Message<SshFxpLstat.Handler> {

    public final int id;
    public final String path;

    public SshFxpLstat(int id, String path) {
        this.id = id;
        this.path = path;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpLstat message, MessageConnection<Message> connection);
    }
}
