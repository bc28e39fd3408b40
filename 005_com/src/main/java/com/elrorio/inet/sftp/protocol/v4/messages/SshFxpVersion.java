/*
 * Holds the version reply, made up of the protocol version number and extension name-value pairs,
 * and routes itself to its Handler through accept; like init, it has no request id.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;
import java.util.Map;

public class SshFxpVersion extends Message<SshFxpVersion.Handler> {

    public final int version;
    /**
     * The map is kept by reference, not copied.
     */
    public final Map<String, String> extensionData;

    public SshFxpVersion(int version, Map<String, String> extensionData) {
        this.version = version;
        this.extensionData = extensionData;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpVersion message, MessageConnection<Message> connection);
    }
}
