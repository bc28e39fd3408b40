/*
 * A ThreeFieldMessage carrying user name and password bytes plus a third field fixed to
 * defaultBytes. The String constructor encodes both credentials with StringTools under the name
 * encodedName. defaultValue and defaultBytes are built once in the static block.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

public final class DefaultCredentials
        extends ThreeFieldMessage {
    public static final String defaultValue;
    public static final byte[] defaultBytes;
    /**
     * Static initializers run in textual order, so this field is set before the static block below
     * uses it. Moving that block above this line would pass null to StringTools.encode.
     */
    private static final String encodedName = decode(charsOf(""));

    public DefaultCredentials(Session binding, byte[] userName, byte[] password) {
        // Every instance shares the same defaultBytes array as its third field.
        super(binding, userName, password, defaultBytes);
    }

    public DefaultCredentials(Session binding, String userName, String password) {
        this(binding, StringTools.encode(userName, encodedName), StringTools.encode(password, encodedName));
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decode(char[] chars) {
        // The key is chosen by index mod 5; for example, index 3 uses key 3. The result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private static char[] charsOf(String text) {
        // A one-character input is XORed with 45 before decode.
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] ^= 45;
            return result;
        }
        return result;
    }

    static {
        defaultValue = decode(charsOf(""));
        defaultBytes = StringTools.encode(defaultValue, encodedName);
    }

}
