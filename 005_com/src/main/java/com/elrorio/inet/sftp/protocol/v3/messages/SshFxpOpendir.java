/*
 * Message holding an id and a path string and nothing else; accept hands it to the SshFxpOpendir
 * Handler, passing the connection along unchanged.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpOpendir extends Message<SshFxpOpendir.Handler> {

    public final int id;
    public final String path;

    public SshFxpOpendir(int id, String path) {
        this.id = id;
        this.path = path;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpOpendir message, MessageConnection<Message> connection);
    }
}
