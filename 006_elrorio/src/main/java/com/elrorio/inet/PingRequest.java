/*
 * Command with no parameters. Its name is one string built at class load, its parameter string is
 * always empty, and accept casts the handler to PingRequestListener and calls onPingRequest.
 * loadClass and the static class fields give a place to cache a Class looked up by name.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class PingRequest extends Command {

    static Class loadedClass;

    /**
     * Creates a new instance.
     */
    public PingRequest( Session session ) {
        super(session);
    }

    public String getName() {
        return strings;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        // A handler that is not a PingRequestListener throws ClassCastException.
        PingRequestListener visitor = (PingRequestListener)handler;
        visitor.onPingRequest(this);
    }

    // Resolves a class by name for the cached class reference.
    static Class loadClass(String name) {
        // A ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the
        // original as its cause, so callers need no checked handling.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Built once during class initialization and interned, so every getName call returns the same
     * instance.
     */
    private static final String strings = decodeString(encodeChars(""));

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with a key picked by its index modulo 5, so the keys repeat
        // every five characters. Running the same pass twice returns the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 79; break;
                case 1: key = 107; break;
                case 2: key = 67; break;
                case 3: key = 23; break;
                default: key = 107; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
