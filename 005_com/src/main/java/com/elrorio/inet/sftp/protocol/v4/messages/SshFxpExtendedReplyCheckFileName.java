/*
 * Holds a check-file-name reply, made up of the name of the hash algorithm used and the resulting
 * bytes, and dispatches itself to its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpExtendedReplyCheckFileName extends SshFxpExtendedReply<SshFxpExtendedReplyCheckFileName.Handler> {

    /**
     * A single algorithm name, unlike the list in the request.
     */
    public final String hashAlgorithmUsed;
    /**
     * Kept by reference; the constructor makes no copy of the array.
     */
    public final byte[] data;

    public SshFxpExtendedReplyCheckFileName(int id, String hashAlgorithmUsed, byte[] data) {
        super(id);
        this.hashAlgorithmUsed = hashAlgorithmUsed;
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedReplyCheckFileName message, MessageConnection<Message> connection);
    }
}
