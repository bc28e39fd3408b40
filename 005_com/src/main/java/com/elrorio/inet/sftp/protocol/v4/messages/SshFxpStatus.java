/*
 * Holds a status reply, made up of the request id, a numeric status code, a message text and a
 * language tag, and dispatches itself to its Handler through accept.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpStatus extends Message<SshFxpStatus.Handler> {

    public final int id;
    /**
     * Kept as a plain int; nothing here maps it to named codes.
     */
    public final int code;
    public final String message;
    public final String languageTag;

    public SshFxpStatus(int id, int code, String message, String languageTag) {
        this.id = id;
        this.code = code;
        this.message = message;
        this.languageTag = languageTag;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpStatus message, MessageConnection<Message> connection);
    }
}
