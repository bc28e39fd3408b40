/*
 * Writes a request to a FileTarget. The request's kind is checked first, then the request is
 * written as ModificationInfo, then the inherited default kind. getEventClass reports the handled
 * event class, loaded by name on first call and cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.inet.serialization.FileTarget;

import java.io.IOException;

public final class SerializedObjectWriter extends ProtocolBase {
    static Class cachedClass;
    private static final String TYPE_NAME = decode(toChars(""));

    @Override
    public Class getEventClass() {
        return cachedClass == null ? (cachedClass = loadClass(TYPE_NAME)) : cachedClass;
    }

    @Override
    public void write(FileRequest request, FileTarget target) throws IOException {
        // checkKind runs before the cast and the writes, so no output is produced for a request it
        // rejects. The info is always written before the kind.
        checkKind(request);
        target.writeInfo((ModificationInfo) request);
        target.writeKind(defaultKind);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the cause kept.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is pre-XORed, with 0x4b; decode then also applies 0x24 at index
     * 0.
     */
    private static char[] toChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }

        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        char[] decoded = chars;

        for (int i = 0, length = decoded.length; i < length; i++) {
            char symbol = decoded[i];
            int mask;
            // The mask cycles by position modulo 5; for example, index 5 gives 0 and so mask 0x24.
            switch (i % 5) {
                case 0:
                    mask = 0x24;
                    break;
                case 1:
                    mask = 0x46;
                    break;
                case 2:
                    mask = 0x3b;
                    break;
                case 3:
                    mask = 0x5c;
                    break;
                default:
                    mask = 0x4b;
                    break;
            }

            decoded[i] = (char) (symbol ^ mask);
        }

        return new String(decoded).intern();
    }

}
