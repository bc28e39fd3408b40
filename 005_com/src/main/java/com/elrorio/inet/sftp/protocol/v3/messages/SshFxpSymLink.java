/*
 * Carries an SFTP v3 request to create a symbolic link at linkPath that points to targetPath,
 * tagged with a request id. Callers build it with both paths, and dispatch goes through accept,
 * which passes the message and its channel to a Handler's handle method. toString builds its text
 * from labels in a static table, which the class initializer fills once when the class loads.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

/**
 * Creates a symbolic link on the server
 */
public class SshFxpSymLink extends Message<SshFxpSymLink.Handler> {

    /**
     * Request id, stored without any check, so every int value, zero and negatives included, is
     * kept as given.
     */
    public final int id;
    public final String linkPath;
    public final String targetPath;

    public SshFxpSymLink(int id, String linkPath, String targetPath) {
        this.id = id;
        ArgChecks.notNull((Object) linkPath);
        this.linkPath = linkPath;
        ArgChecks.notNull((Object) targetPath);
        this.targetPath = targetPath;
    }

    @Override
    public void accept(SshFxpSymLink.Handler messageHandler, MessageConnection<Message> channel) {
        // This is double dispatch: the caller knows the handler only through the generic
        // parameter, and this call picks the symlink-specific handle overload.
        messageHandler.handle(this, channel);
    }

    @Override
    public String toString() {
        // Labels are read from the table out of index order (2, then 0, then 1), so any change to
        // the table's layout means changing these indexes too.
        return strings[2] + id +
                strings[0] + linkPath + '\'' +
                strings[1] + targetPath + '\'' +
                '}';
    }

    private static final String[] strings;

    // Decodes the string table
    static {
        String s = "";
        int length = s.length();
        int pos = -1;
        char chunkLength = '\f';
        int count = 0;
        String[] decoded = new String[3];
        while (true) {
            ++pos;
            String chunk = s.substring(pos, Math.min(pos + chunkLength, s.length())).intern();
            char[] chars = chunk.toCharArray();
            for (int j = 0, key = 61, charCount = chars.length; charCount > j; ++j) {
                // Each char is XORed with key 61 combined with a value chosen by its position
                // modulo 7, so the pattern repeats every seven characters.
                chars[j] = (char) (chars[j] ^ (key ^ (j % 7 != 0 ? (j % 7 != 1 ? (j % 7 != 2 ? (j % 7 != 3 ? (j % 7 != 4 ? (j % 7 != 5 ? 115 : 3) : 6) : 8) : 65) : 48) : 64)));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) break;
            // The char just after a chunk gives the next chunk's length; only the first length
            // comes from the constant set above.
            chunkLength = s.charAt(pos);
        }
        strings = decoded;
    }


    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpSymLink symLink, MessageConnection<Message> channel);
    }
}
