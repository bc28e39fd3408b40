/*
 * Holds a read request, made up of a handle, a byte offset and a length, and dispatches itself to
 * its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpRead extends Message<SshFxpRead.Handler> {

    public final int id;
    public final byte[] handle;
    /**
     * A long, so offsets past the int range fit.
     */
    public final long offset;
    /**
     * An int, unlike the long offset.
     */
    public final int length;

    public SshFxpRead(int id, byte[] handle, long offset, int length) {
        this.id = id;
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpRead message, MessageConnection<Message> connection);
    }
}
