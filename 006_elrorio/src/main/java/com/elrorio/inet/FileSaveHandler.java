/*
 * Saves a received NamedOffset message as a file in the storage directory. write checks the
 * message type, names the file after the message, rejects names that resolve outside that
 * directory, then streams the stored data from the message's offset into the file and applies any
 * modification time the storage holds. getTargetClass reports the handled message class, resolved
 * by name once and cached.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ExportAction;
import com.elrorio.inet.session.Message;

import com.elrorio.inet.transfer.FileStorage;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileSaveHandler extends ExportAction {

    static Class cachedClass;

    public Class getTargetClass() {
        return (cachedClass == null) ? (cachedClass = classForName(strings)) : cachedClass;
    }

    /**
     * The path check runs before the FileOutputStream is created, so a rejected name never creates
     * or truncates a file.
     */
    public void write(Message message, FileStorage storage) throws IOException {
        boolean flag = enabled;
        checkType(message);
        NamedOffset namedOffset = (NamedOffset) message;
        storage.setCodec(defaultCodec);
        storage.setFileName(namedOffset.getName());
        File file = new File(storage.getDirectory(), namedOffset.getName());
        checkInside(file, new File(storage.getDirectory(), "."));
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        // The stream is closed in finally even if retrieve throws; the storage mode and codec are
        // reset only after retrieve returns normally.
        try {
            storage.retrieve(fileoutputstream, namedOffset.getOffset());
            storage.setMode(storage.getDefaultMode());
            storage.setCodec(defaultCodec);
        } finally {
            IOTools.close(fileoutputstream);
        }
        // Apply the remote modification time to the saved file, then clear it.
        if (storage.getModificationTime() != null) {
            file.setLastModified(storage.getModificationTime().getTime());
            storage.setModificationTime((ModificationTime) null);
        }
        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The base gets a
     * trailing separator so a sibling such as /data/files2 does not count as inside /data/files; a
     * name like ../x resolves above the base and throws IOException.
     */
    private static void checkInside(File file, File base) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    // Resolves a class by name; callers cache the result in the field above.
    static Class classForName(String n) {
        try {
            return Class.forName(n);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 64;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String decodeString(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 68 : (i % 5 == 1) ? 89 : (i % 5 == 2) ? 7 : (i % 5 == 3) ? 44 : 64));
        return new String(a).intern();
    }

    private static final String strings = decodeString(decodeChars(""));

}
