/*
 * Holds a request for the attributes of a path, naming which fields are wanted, and passes itself
 * to its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpLstat extends Message<SshFxpLstat.Handler> {

    public final int id;
    public final String path;
    /**
     * The attribute fields asked for, as FileAttributeFlags.
     */
    public final FileAttributeFlags flags;

    public SshFxpLstat(int id, String path, FileAttributeFlags flags) {
        this.id = id;
        this.path = path;
        this.flags = flags;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpLstat message, MessageConnection<Message> connection);
    }
}
