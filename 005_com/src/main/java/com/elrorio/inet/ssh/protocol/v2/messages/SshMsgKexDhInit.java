/*
 * Models the key-exchange message holding one BigInteger, the public value given to the
 * constructor, and dispatches to its own Handler type. accept calls the handler's method for this
 * class, and handlerClass names that interface. toString appends the value in decimal, as
 * BigInteger prints it, after a label unmasked at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.math.BigInteger;

public class SshMsgKexDhInit extends Message<SshMsgKexDhInit.Handler> {

    public final BigInteger e;
    private static final String strings = decode("");

    // Text is stored XOR-masked and unmasked when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position i picks its key by i % 5, so characters 0 and 5 share key 77. intern then
            // returns the pooled copy of the result, so equal labels share one object.
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SshMsgKexDhInit(BigInteger publicValue) {
        // The field is final, so this check in the only constructor is the one point where the
        // value is screened.
        ArgChecks.checkNotNull(publicValue);
        this.e = publicValue;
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
        return strings + e + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhInit message, MessageConnection<Message> connection);
    }
}
