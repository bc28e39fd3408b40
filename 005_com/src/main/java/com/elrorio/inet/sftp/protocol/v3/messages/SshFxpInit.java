/*
 * Message with a version int and a String-to-String extensionData map, but no request id; the map
 * is stored as passed, so later changes to it show through. accept dispatches to the Handler.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.Map;

public class SshFxpInit extends Message<SshFxpInit.Handler> {

    public final int version;
    public final Map<String, String> extensionData;

    public SshFxpInit(int version, Map<String, String> extensionData) {
        this.version = version;
        this.extensionData = extensionData;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpInit message, MessageConnection<Message> connection);
    }
}
