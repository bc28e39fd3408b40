/*
 * Holds a request to remove a file by name, with its request id, and routes itself to its Handler
 * through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpRemove extends Message<SshFxpRemove.Handler> {

    public final int id;
    /**
     * The file name as received; nothing here validates it.
     */
    public final String filename;

    public SshFxpRemove(int id, String filename) {
        this.id = id;
        this.filename = filename;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRemove message, MessageConnection<Message> connection);
    }
}
