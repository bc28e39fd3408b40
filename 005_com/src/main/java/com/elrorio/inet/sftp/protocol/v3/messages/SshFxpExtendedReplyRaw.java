/*
 * Extended reply whose payload stays an undecoded byte array next to the id from the base; accept
 * dispatches it to its own Handler, separate from the check-file-name reply's handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpExtendedReplyRaw extends SshFxpExtendedReply<SshFxpExtendedReplyRaw.Handler> {

    public final byte[] data;

    public SshFxpExtendedReplyRaw(int id, byte[] data) {
        super(id);
        this.data = data;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpExtendedReplyRaw message, MessageConnection<Message> connection);
    }
}
