/*
 * Carries a close request: a request id plus the opaque handle bytes that name what is to be
 * closed. accept passes this message and the connection to a Handler through double dispatch.
 * toString prints the handle as a list of numbers, using two labels from the STRINGS table.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.util.Arrays;

public class SshFxpClose extends Message<SshFxpClose.Handler> {

    public final int id;
    /**
     * The caller's array is stored as it is, not copied, so later changes the caller makes to it
     * show through here.
     */
    public final byte[] handle;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            // This source is XORed with key 87 combined with the seven-position mask cycle. After
            // each chunk, the char that follows it gives the next chunk's length.
            int key = 87;
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // The two-slot table means the source must hold at most two chunks.
            if ((offset += chunkLength) >= encodedLength) {
                STRINGS = decoded;
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpClose close, MessageConnection<Message> channel);
    }

    public SshFxpClose(int id, byte[] handle) {
        this.id = id;
        // A null handle is rejected, but an empty array is accepted.
        ArgChecks.checkNotNull(handle);
        this.handle = handle;
    }

    @Override
    public void accept(SshFxpClose.Handler handler, MessageConnection<Message> channel) {
        // Double dispatch: the Handler type parameter ensures only a close handler can receive
        // this message.
        handler.handle(this, channel);
    }

    @Override
    public String toString() {
        // Arrays.toString prints bytes as signed decimals. For example, bytes 1 and 0xFF print as
        // "[1, -1]".
        return new StringBuilder().append(STRINGS[0]).append(id).append(STRINGS[1]).append(Arrays.toString(handle)).append('}').toString();
    }
}
