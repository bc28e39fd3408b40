/*
 * Models a key-exchange message that carries one int, the bit count given to the constructor, and
 * routes itself to its own handler type. Delivery works by calling accept with a Handler, which
 * calls back the Handler method taking this exact class, so the handler gets the concrete type
 * without a cast. handlerClass names that Handler interface. toString joins a label, unmasked once
 * when the class loads, with the number.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgKexDhGexRequestOld extends Message<SshMsgKexDhGexRequestOld.Handler> {

    /**
     * Kept exactly as passed, with no range check, so zero or negative values are stored
     * unchanged.
     */
    public final int n;
    private static final String strings = decode("");

    // Text is stored XOR-masked and unmasked when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters: index 7 gives 7 % 5 = 2 and so key 51. XOR
            // with the same key twice restores the original char.
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SshMsgKexDhGexRequestOld(int numBits) {
        this.n = numBits;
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
        return strings + n + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexRequestOld message, MessageConnection<Message> connection);
    }
}
