/*
 * Codec for one target class, loaded by name on first request and cached in a static field. Its
 * write checks the request type and then points the storage at the parent of its current file. It
 * then sets the storage codec back to defaultCodec, so later writes are handled by that codec.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.FileStorage;

import java.io.IOException;

public final class DirectoryHandler extends AbstractCodec {

    static Class cachedType;
    private static final String targetClassName = decodeChars(toChars(""));

    public Class getTargetClass() {
        // Loads the class with Class.forName on the first call; later calls return the cached
        // value.
        return cachedType == null ? (cachedType = loadClass(targetClassName)) : cachedType;
    }

    public void write(TransferRequest message, FileStorage storage) throws IOException {
        // Runs first, so a request of the wrong type fails before the storage is changed.
        checkType(message);
        storage.setFile(storage.getFile().getParentFile());
        storage.setCodec(defaultCodec);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so callers need not handle a checked
     * exception.
     */
    static Class loadClass(String s) { // Synthetic method for lazy-loading.
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Changes only one-character input, by XOR with 0x71.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys, cycling by index mod 5, and returns the interned
     * result.
     */
    private static String decodeChars(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x5a;
                break;
            }
            case 1: {
                key = 0x3f;
                break;
            }
            case 2: {
                key = 0x06;
                break;
            }
            case 3: {
                key = 0x60;
                break;
            }
            default:
                key = 0x71;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
