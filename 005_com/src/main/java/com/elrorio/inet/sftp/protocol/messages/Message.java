/*
 * Base type for messages that dispatch themselves to a typed handler: a subclass binds H to its
 * own handler interface and implements accept by calling that handler with the message and the
 * connection it came over.
 */
package com.elrorio.inet.sftp.protocol.messages;

import com.elrorio.util.connection.MessageConnection;

public abstract class Message<H extends Message.HandlerBase> {

    public interface HandlerBase {  }

    public static void setMessageTable(com.elrorio.inet.ssh.protocol.messages.Message[] messageTable) {
        Message.messageTable = messageTable;
    }

    public static com.elrorio.inet.ssh.protocol.messages.Message[] getMessageTable() {
        return messageTable;
    }

    static {
        if (getMessageTable() != null) {
            setMessageTable(new com.elrorio.inet.ssh.protocol.messages.Message[3]);
        }
    }

    private static com.elrorio.inet.ssh.protocol.messages.Message[] messageTable;

    public static boolean switchFlag;

    public static boolean enabled;

    public static boolean flowFlag;

    public static boolean toggle;

    /**
     * Double dispatch: the caller holds only a Message, and accept picks the handler method that
     * matches the concrete type.
     */
    public abstract void accept(H handler, MessageConnection<Message> messageConnection);

}
