/*
 * Holds the server's ECDH key-exchange reply: a host key, the server's public value and a
 * signature, each required to be non-null at construction. A handler gets it through accept, which
 * calls the Handler interface that handlerClass names. The string table is built once in the
 * static block and gives the labels that toString puts between the fields.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.security.PublicKey;
import java.util.Arrays;

public class SshMsgKexEcdhReply extends Message<SshMsgKexEcdhReply.Handler> {

    public final PublicKey hostKey;
    public final PublicKey qs;
    public final Signature signature;

    /**
     * Unlike the other fields, this one is mutable, unchecked and not set by the constructor, so
     * it may be null; Arrays.toString then prints null.
     */
    public byte[] hostKeyBlob;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[4];
        // The second call starts at the index the first call returned, so its chunks follow the
        // first call's chunks in the same four-slot array.
        int count = decodeChunks("", 5, 107, strings, 0);
        decodeChunks("", 12, 58, strings, count);
        STRINGS = strings;
    }

    // Splits the data into chunks (the first length is given, each further length is the char before its chunk)
    // and stores the decoded chunks from the given index on; returns the next free index.
    private static int decodeChunks(String data, int firstLength, int key, String[] target, int index) {
        int length = firstLength;
        int position = 0;
        while (true) {
            // Math.min cuts the last chunk short when fewer chars remain than its length asks for.
            target[index++] = decode(data.substring(position, Math.min(position + length, data.length())), key);
            position += length;
            if (position >= data.length()) {
                return index;
            }
            // The length char is skipped by the increment below, so it never ends up inside a
            // chunk.
            length = data.charAt(position);
            position++;
        }
    }

    // XORs each char with the key and a mask that repeats every seven chars.
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 72;
                    break;
                case 5:
                    mask = 110;
                    break;
                default:
                    mask = 58;
                    break;
            }
            // Each char is XORed with key XOR mask, and XOR undoes itself, so running decode twice
            // with the same key returns the input.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public SshMsgKexEcdhReply(PublicKey hostKey, PublicKey qs, Signature signature) {
        ArgChecks.requireNonNull(hostKey);
        this.hostKey= hostKey;
        ArgChecks.requireNonNull(qs);
        this.qs= qs;
        ArgChecks.requireNonNull(signature);
        this.signature= signature;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        // The message calls the handler method for its own type, so callers need no type check.
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgKexEcdhReply message, MessageConnection<Message> connection);
    }

	@Override
    public String toString() {
        // STRINGS is read in the order 1, 0, 2, 3, not in array order.
        return STRINGS[1] + this.hostKey + STRINGS[0] + this.qs + STRINGS[2] + this.signature + STRINGS[3] + Arrays.toString(this.hostKeyBlob) + '}';
    }
}
