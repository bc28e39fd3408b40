/*
 * Message carrying an id, a path and FileAttributes, the same three fields as SshFxpSetStat; the
 * attributes travel with the path in one message, and accept sends it to the Mkdir Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpMkdir extends Message<SshFxpMkdir.Handler> {

    public final int id;
    public final String path;
    public final FileAttributes attributes;

    public SshFxpMkdir(int id, String path, FileAttributes attributes) {
        this.id = id;
        this.path = path;
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpMkdir message, MessageConnection<Message> connection);
    }
}
