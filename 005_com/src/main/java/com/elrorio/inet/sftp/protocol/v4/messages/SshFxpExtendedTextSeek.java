/*
 * Holds a text-seek extended request, made up of a file handle and a line number, and dispatches
 * itself to its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpExtendedTextSeek extends SshFxpExtended<SshFxpExtendedTextSeek.Handler> {

    /**
     * Opaque handle bytes, kept without copying.
     */
    public final byte[] handle;
    /**
     * A long taken straight from the uint64 that the codec reads.
     */
    public final long lineNumber;

    public SshFxpExtendedTextSeek(int id, byte[] handle, long lineNumber) {
        super(id);
        this.handle = handle;
        this.lineNumber = lineNumber;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedTextSeek message, MessageConnection<Message> connection);
    }
}
