/*
 * Message holding an id and an array of NameEntry values; the array is stored as given, so its
 * length is whatever the caller or decoder supplied, possibly zero. accept calls the Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpName extends Message<SshFxpName.Handler> {

    public final int id;
    public final NameEntry[] entries;

    public SshFxpName(int id, NameEntry[] entries) {
        this.id = id;
        this.entries = entries;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpName message, MessageConnection<Message> connection);
    }
}
