package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.BooleanSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>AccessPermissionsSerializer</code> provides means for serialization
 * of <code>AccessPermissions</code> instances.
 * <p/>
 */

public final class AccessPermissionsSerializer {
    /**
     * Returns the type of object this <code>BinarySerializerEntry</code> handles.
     *
     * @return the class of object supported by this serializer.
     */
    public Class getSupportedClass() {
        return cachedClass == null ? (cachedClass = classForName(className)) : cachedClass;
    }

    /**
     * Serializes the object and writes to the specified target stream.
     *
     * @param obj the object to serialize.
     * @param out target stream to write to.
     * @throws java.io.IOException if an I/O error occurs during serialization.
     */
    public void serialize(Object obj, OutputStream out) throws IOException {
        AccessPermissions ap = (AccessPermissions)obj;
        BooleanSerializer.serialize(ap.isFileUploadingAllowed(), out);
        BooleanSerializer.serialize(ap.isFileDownloadingAllowed(), out);
        BooleanSerializer.serialize(ap.isFileAppendingAllowed(), out);
        BooleanSerializer.serialize(ap.isFileDeletionAllowed(), out);
        BooleanSerializer.serialize(ap.isFileListingAllowed(), out);
        BooleanSerializer.serialize(ap.isDirectoryMakingAllowed(), out);
        BooleanSerializer.serialize(ap.isDirectoryDeletionAllowed(), out);
        BooleanSerializer.serialize(ap.isDirectoriesListingAllowed(), out);
        BooleanSerializer.serialize(ap.isSubdirectoriesBrowsingAllowed(), out);
    }

    /**
     * Deserializes the object from the specified input stream.
     *
     * @param in input stream to read from.
     * @return the deserialized object.
     * @throws java.io.IOException if an I/O error occurs during deserialization.
     */
    public Object deserialize(InputStream in) throws IOException {
        AccessPermissions ap = new AccessPermissions();
        ap.setFileUploadingAllowed(BooleanSerializer.deserialize(in));
        ap.setFileDownloadingAllowed(BooleanSerializer.deserialize(in));
        ap.setFileAppendingAllowed(BooleanSerializer.deserialize(in));
        ap.setFileDeletionAllowed(BooleanSerializer.deserialize(in));
        ap.setFileListingAllowed(BooleanSerializer.deserialize(in));
        ap.setDirectoryMakingAllowed(BooleanSerializer.deserialize(in));
        ap.setDirectoryDeletionAllowed(BooleanSerializer.deserialize(in));
        ap.setDirectoriesListingAllowed(BooleanSerializer.deserialize(in));
        ap.setSubdirectoriesBrowsingAllowed(BooleanSerializer.deserialize(in));
        return ap;
    }

    static Class cachedClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }

    private static final String className;
    static {
        className = decode(toChars(""));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
