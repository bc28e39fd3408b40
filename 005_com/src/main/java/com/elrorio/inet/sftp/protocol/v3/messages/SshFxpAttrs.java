/*
 * Message carrying a request id and a FileAttributes value; accept is the second half of double
 * dispatch, calling the Handler overload typed for SshFxpAttrs and passing the connection through.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpAttrs extends Message<SshFxpAttrs.Handler> {

    public final int id;
    public final FileAttributes attributes;

    public SshFxpAttrs(int id, FileAttributes attributes) {
        this.id = id;
        this.attributes = attributes;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpAttrs message, MessageConnection<Message> connection);
    }
}
