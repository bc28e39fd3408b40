/*
 * Extended-data message for one channel: a byte slice tagged with a numeric data type code,
 * dispatched through its own Handler interface.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelExtendedData extends Message<SshMsgChannelExtendedData.Handler> {

    public final int recipientChannel;
    /**
     * Kept as a raw int so that codes with no DataType constant can still be carried.
     */
    public final int dataTypeCode;
    public final byte[] data;
    public final int offset;
    public final int length;

    public SshMsgChannelExtendedData(int recipientChannel, int dataTypeCode, byte[] data, int offset, int length) {
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public SshMsgChannelExtendedData(int recipientChannel, int dataTypeCode, byte[] data) {
        // Uses the whole array; null data throws NullPointerException.
        this(recipientChannel, dataTypeCode, data, 0, data.length);
    }

    public SshMsgChannelExtendedData(int recipientChannel, DataType dataType, byte[] data, int offset, int length) {
        // Converts the enum to its code; for example, SSH_EXTENDED_DATA_STDERR becomes 1.
        this(recipientChannel, dataType.code, data, offset, length);
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelExtendedData message, MessageConnection<Message> connection);
    }
}
