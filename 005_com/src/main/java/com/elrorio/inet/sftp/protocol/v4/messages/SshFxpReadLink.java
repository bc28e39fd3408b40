/*
 * Holds a request to read the link at a path, with its request id, and routes itself to its
 * Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpReadLink extends Message<SshFxpReadLink.Handler> {

    public final int id;
    public final String path;

    public SshFxpReadLink(int id, String path) {
        this.id = id;
        this.path = path;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        // Dispatch goes to the overload for this exact type.
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpReadLink message, MessageConnection<Message> connection);
    }
}
