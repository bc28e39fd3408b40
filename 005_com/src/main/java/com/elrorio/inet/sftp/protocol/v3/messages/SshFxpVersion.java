/*
 * Carries the SFTP v3 version message: a protocol version number plus a map of extension names to
 * their data. Callers either pass their own map or use the one-argument constructor, which
 * supplies an empty insertion-ordered map. accept passes the message and its channel to a Handler,
 * and toString builds its text from labels that the class initializer decodes once into a static
 * table.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.util.LinkedHashMap;
import java.util.Map;

public class SshFxpVersion extends Message<SshFxpVersion.Handler> {

    public final int version;
    public final Map<String, String> extensionData;

    public SshFxpVersion(int version, Map<String,String> extensionData) {
        this.version = version;
        ArgChecks.notNull(extensionData);
        // The map is stored by reference, so any later change the caller makes to it shows through
        // this field.
        this.extensionData = extensionData;
    }

    public SshFxpVersion(int version) {
        // LinkedHashMap keeps extensions in the order they are added, so iteration and toString
        // follow insertion order.
        this(version, new LinkedHashMap<String, String>());
    }

    @Override
    public void accept(SshFxpVersion.Handler messageHandler, MessageConnection<Message> channel) {
        messageHandler.handle(this, channel);
    }

    @Override
    public String toString() {
        // Only two labels are used here, which matches the two-slot table allocated in the
        // initializer below.
        return strings[0] + version +
                strings[1] + extensionData +
                '}';
    }

    private static final String[] strings;

    // Decodes the string table
    static {
        String s = "";
        int length = s.length();
        int pos = -1;
        char chunkLength = '\027';
        int count = 0;
        String[] decoded = new String[2];
        while (true) {
            ++pos;
            String chunk = s.substring(pos, Math.min(pos + chunkLength, s.length())).intern();
            char[] chars = chunk.toCharArray();
            for (int j = 0, key = 65, charCount = chars.length; charCount > j; ++j) {
                // This uses the same scheme as the symlink message, but with key 65 and its own
                // seven-value cycle, so the two tables cannot be swapped.
                chars[j] = (char) (chars[j] ^ (key ^ (j % 7 != 0 ? (j % 7 != 1 ? (j % 7 != 2 ? (j % 7 != 3 ? (j % 7 != 4 ? (j % 7 != 5 ? 74 : 87) : 7) : 23) : 46) : 121) : 127)));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // Decoding stops once the position reaches the end of the source, so the number of
            // chunks must equal the array size or the store above overruns it.
            if (pos >= length) break;
            chunkLength = s.charAt(pos);
        }
        strings = decoded;
    }


    public interface Handler extends Message.HandlerBase {
        void handle(SshFxpVersion version, MessageConnection<Message> channel);
    }
}
