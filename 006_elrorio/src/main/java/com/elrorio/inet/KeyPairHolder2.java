/*
 * Holds one KeyPair for a session. When a session is handled, the holder binds itself into it
 * under a class resolved from a name string, so code that later reaches it through the session can
 * push the pair into a KeyPairTarget with applyKeyPair. The class is looked up on the first handle
 * call and cached in a static field that all instances share.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

public class KeyPairHolder2 implements ContextHandler, KeyPairTarget.Handler {
    private static final String className;
    private final KeyPair keyPair;
    static Class cachedClass;

    static {
        {
            className = decode(prepare(""));
        }
    }

    public KeyPairHolder2(final KeyPair keyPair) {
        // The constructor rejects a null pair and a pair that lacks either its public or its
        // private half, so applyKeyPair only ever passes a complete pair.
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    public boolean handle(final Session session) {
        // The first call resolves the class through Class.forName, and later calls reuse
        // cachedClass.
        session.bind(cachedClass == null ?
                (cachedClass = loadClass(className)) :
                cachedClass, this);
        // Returns true unconditionally, so every session is reported as handled once the holder is
        // bound.
        return true;
    }

    public void applyKeyPair(final KeyPairTarget target) {
        target.setKeyPair(keyPair);
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            // Rethrows a missing class as NoClassDefFoundError with the original exception as its
            // cause, so callers need not catch a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Flips the single character of a one-character constant before decoding.
    private static char[] prepare(final String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'w';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\u001C';
                    break;
                case 1:
                    key = 'E';
                    break;
                case 2:
                    key = 'l';
                    break;
                case 3:
                    key = 'h';
                    break;
                default:
                    key = 'w';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}
