/*
 * Message pairing an opaque handle byte array with FileAttributes, plus the request id; it differs
 * from SshFxpSetStat only in naming its target by handle instead of by path. accept calls its
 * Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpFsetStat extends Message<SshFxpFsetStat.Handler> {

    public final int id;
    public final byte[] handle;
    public final FileAttributes attributes;

    public SshFxpFsetStat(int id, byte[] handle, FileAttributes attributes) {
        this.id = id;
        this.handle = handle;
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpFsetStat message, MessageConnection<Message> connection);
    }
}
