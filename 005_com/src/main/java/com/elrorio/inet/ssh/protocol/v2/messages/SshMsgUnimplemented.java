/*
 * Models a message reporting an unimplemented packet by its int sequence number. accept calls back
 * the Handler method for this class, and handlerClass names that interface. toString appends the
 * number after a label unmasked at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgUnimplemented extends Message<SshMsgUnimplemented.Handler> {

    /**
     * Stored as given; zero and negative values are not rejected.
     */
    public final int packetSequenceNumber;
    private static final String strings = decode("");

    // Text is stored XOR-masked and unmasked when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Character i is XORed with the key chosen by i % 5; index 4 falls to the default
            // branch and takes key 30.
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SshMsgUnimplemented(int packetSequenceNumber) {
        this.packetSequenceNumber = packetSequenceNumber;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For sequence number 42, the output is the label followed by 42}.
        return strings + packetSequenceNumber + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgUnimplemented message, MessageConnection<Message> connection);
    }
}
