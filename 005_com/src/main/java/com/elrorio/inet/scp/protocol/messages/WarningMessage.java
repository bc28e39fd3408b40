/*
 * Immutable message carrying a warning text that is checked for null on construction. toString
 * places the text after a prefix built at class load and closes it with a quote and a brace.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.ArgChecks;

public class WarningMessage extends Message {

    public final String message;
    private static final String PREFIX;

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The keys repeat every five characters: index 9 gives 9 % 5 = 4, which falls to the
            // default key 106.
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        PREFIX = new String(chars).intern();
    }

    public WarningMessage(String message) {
        // The text goes through ArgChecks.checkNotNull before it is stored in the final field.
        ArgChecks.checkNotNull((Object) message);
        this.message = message;
    }

    @Override
    public String toString() {
        return PREFIX + message + '\'' +
        '}';
    }
}
