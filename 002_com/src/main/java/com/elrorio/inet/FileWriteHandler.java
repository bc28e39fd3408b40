/*
 * A handler whose event class is loaded by name on first use and then cached. write validates the
 * request kind, then points the file target at the parent of its current file and resets the
 * target's kind to defaultKind.
 */
package com.elrorio.inet;

import com.elrorio.inet.files.FileTarget;

import java.io.IOException;

/**
 * @exclude
 */
public final class FileWriteHandler extends ProtocolBase {
    static Class cachedClass;
    private static final String strings = xorDecode(toXorChars(""));


    public Class getEventClass() {
        return cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass;
    }


    public void write(FileRequest request, FileTarget target) throws IOException {
        // If checkKind throws, the target is left unchanged, because both changes come after it.
        checkKind(request);

        // Moves one level up. For example, a target file a/b/c.txt becomes a/b.
        target.setFile(target.getFile().getParentFile());
        target.setKind(defaultKind);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 61;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("6{@\"=".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
