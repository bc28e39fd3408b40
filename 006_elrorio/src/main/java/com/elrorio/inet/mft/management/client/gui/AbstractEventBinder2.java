/*
 * Base class for objects that bind themselves to an event context when they are built. The
 * constructor checks the context, stores it for subclasses and binds this instance to it under a
 * class. That class is found by the name held in key and cached in the shared static firstUse. key
 * itself is produced once, at class initialization, by passing a literal through decodeChars and
 * then decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractEventBinder2 implements FeatureAware {

    /**
     * Checked with Assert.notNull before it is stored, then used for the bind call below.
     */
    protected final EventContext context;

    protected AbstractEventBinder2(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The class is resolved by name only while firstUse is still null and is reused after
        // that. firstUse is an unsynchronized static, so two first constructions running at once
        // may each call loadClass.
        this.context.bind(
                firstUse == null ? (firstUse = loadClass(key)) : firstUse,
                this
        );
    }

    static Class loadClass(String forName) {
        try {
            // A missing class is rethrown as the unchecked NoClassDefFoundError with the
            // ClassNotFoundException as its cause, so callers need no checked-exception handling.
            return Class.forName(forName);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Prepares the characters of an encoded string constant.
    private static char[] decodeChars(String private_key) {
        final char[] ret = private_key.toCharArray();
        // Only a one-character input gets this extra XOR, so such a constant is changed twice:
        // here, and again in decodeString with its position-0 value.
        if (ret.length == 1) {
            ret[0] ^= 'B';
        }
        return ret;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 105;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 13;
                    break;
                }
                case 1: {
                    values = 68;
                    break;
                }
                case 2: {
                    values = 49;
                    break;
                }
                case 3: {
                    values = 48;
                    break;
                }
                case 4: {
                    values = 66;
                    break;
                }
            }
            // The array is changed in place, using the value picked by i % 5; position 7, for
            // example, uses the case 2 value. The switch covers every residue, so the starting
            // value of values is always replaced before it is used.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
    static Class firstUse;
    private static final String key = decodeString(decodeChars(""));
    public static int instanceCount;

}
