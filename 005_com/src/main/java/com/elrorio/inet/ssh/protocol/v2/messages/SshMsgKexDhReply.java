/*
 * Models the server's key-exchange reply: a host public key, a BigInteger value and a signature,
 * all passed to the constructor, plus a raw byte blob that the constructor leaves unset. accept
 * calls back the Handler method for this class, and handlerClass names that interface. toString
 * lists all four fields between labels unmasked once at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public class SshMsgKexDhReply extends Message<SshMsgKexDhReply.Handler> {

    public final PublicKey hostKey;
    public final BigInteger f;
    public final Signature  signature;
    /**
     * Not final and not a constructor parameter, so it stays null until other code assigns it;
     * Arrays.toString then prints null for it.
     */
    public byte[] hostKeyBlob;
    /**
     * Four labels, which toString reads in the order 1, 2, 3, 0. An index therefore does not tell
     * a label's position in the output.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    // Text is stored XOR-masked and unmasked when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Each argument goes to ArgChecks.checkNotNull just before its field is assigned, in parameter
     * order.
     */
    public SshMsgKexDhReply(PublicKey hostKey, BigInteger serverPublicValue, Signature signature) {
        ArgChecks.checkNotNull(hostKey);
        this.hostKey = hostKey;
        ArgChecks.checkNotNull(serverPublicValue);
        this.f = serverPublicValue;
        ArgChecks.checkNotNull(signature);
        this.signature = signature;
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
        return strings[1] + hostKey + strings[2] + f + strings[3] + signature + strings[0] + Arrays
            .toString(hostKeyBlob) + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhReply message, MessageConnection<Message> connection);
    }
}
