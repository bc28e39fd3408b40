/*
 * Message with id, filename, FileOpenFlags and FileAttributes. The flags are booleans here;
 * FileOpenFlagsFormat turns them into the pflags bit word and back, so read plus write gives 0x03.
 * accept routes the message to its Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpOpen extends Message<SshFxpOpen.Handler> {

    public final int id;
    public final String filename;
    public final FileOpenFlags openFlags;
    public final FileAttributes attributes;

    public SshFxpOpen(int id, String filename, FileOpenFlags openFlags, FileAttributes attributes) {
        this.id = id;
        this.filename = filename;
        this.openFlags = openFlags;
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpOpen message, MessageConnection<Message> connection);
    }
}
