/*
 * Holds a key pair for authentication. It registers itself on a Session under a handler class
 * resolved by name, and hands the pair to a KeyPairReceiver on request.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

public class KeyPairAuthentication implements RequestHandler2 {

    /**
    * Authentication key pair.
    */
    private final KeyPair keyPair;

    /**
     * Resolved on the first registerWith call and reused afterwards.
     */
    static Class handlerClass;

    private static final String label = decode(toChars(""));

    public KeyPairAuthentication(KeyPair keyPair) {
        // The pair and both of its halves must be non-null, and the field is final, so exportTo
        // always hands out a complete pair.
        Assert.notNull(keyPair);

        this.keyPair = keyPair;
        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    public boolean registerWith(Session session) {
        // Always returns true. A missing handler class throws NoClassDefFoundError instead of
        // returning false.
        session.bind(handlerClass == null ? (handlerClass = classForName(label)) : handlerClass, this);
        return true;
    }

    public void exportTo(KeyPairReceiver target) {
        // The same stored KeyPair instance is passed on every call.
        target.receive(keyPair);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5; index 6 gives 6 % 5 = 1 and
        // uses 56.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
