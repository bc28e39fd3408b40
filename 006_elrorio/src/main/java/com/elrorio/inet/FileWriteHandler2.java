/*
 * Handles a directory-start message by creating or reusing a subdirectory under the storage's
 * current directory and making it the new current directory. write casts the message, checks that
 * its name is a single path component, then updates the storage's directory, attributes and codec
 * in that order; any other outcome raises an IOException. Class lookups go through a static field
 * that is filled lazily and then shared. Message text comes from a static string table built when
 * the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ExportAction;
import com.elrorio.inet.session.Message;

import com.elrorio.inet.transfer.FileStorage;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

public final class FileWriteHandler2 extends ExportAction {

    /**
     * Resolves the class on the first call and caches it in the static field, so later calls skip
     * Class.forName.
     */
    public Class getTargetClass() {
        return handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass;
    }

    public void write(Message message, FileStorage storage) throws IOException {
        // Read before anything else, so the later toggle is relative to the value on entry.
        final boolean wasEnabled = ExportAction.enabled;
        checkType(message);
        final String name = ((DirectoryStartMessage) message).getName();
        // Keeps the target inside the storage directory: a name such as ".." or one that holds any
        // separator is refused before any file is touched.
        if (!isSingleName(name)) {
            throw new IOException(strings[1]);
        }
        final File target = new File(storage.getDirectory(), name);
        // Continues only if the target is not a regular file and either already exists or was just
        // created, so an existing directory is reused; a failed mkdir falls through to the
        // exception.
        if (!target.isFile() && (target.exists() || target.mkdir())) {
            if (storage.getAttributes() != null) {
                target.setLastModified(storage.getAttributes().getLastModified());
                // Clears the attributes after applying them, so they are not applied again to a
                // later entry.
                storage.setAttributes((FileAttributes) null);
            }
            storage.setDirectory(target);
            storage.setCodec(defaultCodec);
            if (Event.active) {
                // Sets the shared flag to the opposite of its value on entry, and only while
                // events are active.
                ExportAction.enabled = !wasEnabled;
            }
            return;
        }
        throw new IOException(strings[1]);
    }

    /**
     * Returns true only for a non-null name other than ".." that holds no forward slash, no
     * backslash and no platform separator.
     */
    private static boolean isSingleName(String name) {
        return name != null
                && !name.equals("..")
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Wraps a missing class in a NoClassDefFoundError with the lookup failure as its cause, so
     * callers need not catch a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class handlerClass;
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Only a one-character input has that character flipped with the fixed mask before xorDecode
     * runs.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index mod 5, so indices 0, 5 and 10 share a
     * key; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
