/*
 * Holds a stat request for a path, along with which attribute fields are wanted, and dispatches
 * itself to its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpStat extends Message<SshFxpStat.Handler> {

    public final int id;
    public final String path;
    /**
     * The requested fields, in the same shape as in SshFxpLstat.
     */
    public final FileAttributeFlags flags;

    public SshFxpStat(int id, String path, FileAttributeFlags flags) {
        this.id = id;
        this.path = path;
        this.flags = flags;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpStat message, MessageConnection<Message> connection);
    }
}
