/*
 * Command carrying a directory path and an attribute-preservation flag; both fields are final and
 * the path is checked for null in the constructor. accept does double dispatch: the caller passes
 * a Handler and a channel, and the command calls the handle overload typed for this class. Each
 * handler therefore gets the concrete command without casting. toString joins two labels built at
 * class load with the field values.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.channel.ByteChannel;

public class WriteDirectoryCommand extends Command<WriteDirectoryCommand.Handler> {

    public final String path;
    public final boolean preserveAttributes;
    private static final String[] STRINGS;

    // decodes the obfuscated string constants
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycle is 15, 16, 16, 36, 104: index 6 gives 6 % 5 = 1, so key 16.
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public WriteDirectoryCommand(String path, boolean preserveAttributes) {
        ArgChecks.checkNotNull((Object) path);
        this.path = path;
        this.preserveAttributes = preserveAttributes;
    }

    @Override
    public void accept(WriteDirectoryCommand.Handler handler, ByteChannel channel) {
        handler.handle(this, channel);
    }

    @Override
    public String toString() {
        // Label index 0 precedes the quoted path and index 1 precedes the flag.
        return STRINGS[0] + path + '\'' +
            STRINGS[1] + preserveAttributes +
        '}';
    }

    /**
     * Callback type that accept calls; it extends HandlerBase, so it is also usable wherever that
     * base type is expected.
     */
    public interface Handler extends HandlerBase {

        void handle(WriteDirectoryCommand command, ByteChannel channel);
    }
}
