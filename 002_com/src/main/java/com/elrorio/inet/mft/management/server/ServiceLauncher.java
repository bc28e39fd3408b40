/*
 * Command-line entry that validates the key given as the first argument against the current time
 * in milliseconds. Any RuntimeException from that check, including the
 * ArrayIndexOutOfBoundsException thrown when no argument is given, is caught and turned into one
 * printed line built from two table strings around a class loaded by name.
 */
package com.elrorio.inet.mft.management.server;

public class ServiceLauncher {
    
    public static void main(String[] args) throws Exception {
        try {
            new KeyValidator(args[0]).validate(System.currentTimeMillis());
        } catch (RuntimeException e) {
            // Appending the Class object adds its toString form to the message; the class is
            // loaded once and cached.
            System.out.println(new StringBuffer().append(encodedStrings[1]).append(cachedClass1 == null ? (cachedClass1 = loadClass(encodedStrings[2])) : cachedClass1).append(encodedStrings[0]).toString());
        }
    }

    static Class cachedClass1;
    private static final String[] encodedStrings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original cause kept.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    // Prepares an encoded string literal for decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Extra XOR applied only to one-character inputs.
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }
    
    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // Index modulo 5 selects the key; index 4 gives 4 % 5 = 4 and key 117, and index 5 returns
        // to key 18.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
