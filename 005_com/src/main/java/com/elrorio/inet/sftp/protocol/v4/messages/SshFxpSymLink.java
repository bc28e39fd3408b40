/*
 * Holds a request to create a symbolic link, with the link path and the target path, and routes
 * itself to its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpSymLink extends Message<SshFxpSymLink.Handler> {

    public final int id;
    public final String linkPath;
    public final String targetPath;

    /**
     * Both paths are strings, so swapping linkPath and targetPath at a call site still compiles.
     */
    public SshFxpSymLink(int id, String linkPath, String targetPath) {
        this.id = id;
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpSymLink message, MessageConnection<Message> connection);
    }
}
