/*
 * Extended request holding the check-file-name fields as public finals;
 * SshFxpExtendedCheckFileNameCodec fills them in read order and emits them in the same order, and
 * accept routes the message to its own Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpExtendedCheckFileName extends SshFxpExtended<SshFxpExtendedCheckFileName.Handler> {

    public final String filename;
    public final String hashAlgorithms;
    /**
     * startOffset and length travel as uint64 and blockSize as uint32, as the codec reads and
     * writes them.
     */
    public final long startOffset;
    public final long length;
    public final int blockSize;

    public SshFxpExtendedCheckFileName(int id, String filename, String hashAlgorithms, long startOffset, long length, int blockSize) {
        super(id);
        this.filename = filename;
        this.hashAlgorithms = hashAlgorithms;
        this.startOffset = startOffset;
        this.length = length;
        this.blockSize = blockSize;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedCheckFileName message, MessageConnection<Message> connection);
    }
}
