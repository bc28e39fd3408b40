/*
 * Holds a rename request with the old and new paths, and dispatches itself to its Handler through
 * accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpRename extends Message<SshFxpRename.Handler> {

    public final int id;
    public final String oldPath;
    public final String newPath;

    /**
     * Arguments go old path first, then new path; both are strings, so swapping them at a call
     * site still compiles.
     */
    public SshFxpRename(int id, String oldPath, String newPath) {
        this.id = id;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRename message, MessageConnection<Message> connection);
    }
}
