/*
 * Carries an attributes reply: a request id plus a FileAttributes value. accept uses double
 * dispatch: it calls the Handler's handle method with itself, so the handler gets the message as
 * its concrete type together with the connection. The Handler type parameter ties this message
 * class to the only handler interface accept can take. toString builds its text from two labels in
 * the STRINGS table.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

public class SshFxpAttrs extends Message<SshFxpAttrs.Handler> {

    /**
     * The id is a primitive int and is not checked, so any value is accepted.
     */
    public final int id;
    public final FileAttributes attributes;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\r';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            // The first and only chunk source is XORed with key 24 combined with the
            // seven-position mask cycle.
            int key = 24;
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= encodedLength) {
                STRINGS = decoded;
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
    }

    public interface Handler extends Message.HandlerBase {

        /**
         * Receives the message together with the same connection object that was passed to accept.
         */
        void handle(SshFxpAttrs attrs, MessageConnection<Message> channel);
    }

    public SshFxpAttrs(int id, FileAttributes attributes) {
        this.id = id;
        // The attributes must not be null. The id needs no check because it is primitive.
        ArgChecks.checkNotNull(attributes);
        this.attributes = attributes;
    }

    @Override
    public void accept(SshFxpAttrs.Handler handler, MessageConnection<Message> channel) {
        // Double dispatch: this message type chooses the handler method, so callers need no
        // instanceof checks.
        handler.handle(this, channel);
    }

    @Override
    public String toString() {
        // STRINGS[1] comes before the id and STRINGS[0] before the attributes, which is the
        // reverse of the table's order.
        return new StringBuilder().append(STRINGS[1]).append(id).append(STRINGS[0]).append(attributes).append('}').toString();
    }
}
