package com.elrorio.inet.vfs;

import com.elrorio.util.codec.BooleanSerializer;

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
        BooleanSerializer.writeBoolean(ap.isFileUploadingAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isFileDownloadingAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isFileAppendingAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isFileDeletionAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isFileListingAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isDirectoryMakingAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isDirectoryDeletionAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isDirectoriesListingAllowed(), out);
        BooleanSerializer.writeBoolean(ap.isSubdirectoriesBrowsingAllowed(), out);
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
        ap.setFileUploadingAllowed(BooleanSerializer.readBoolean(in));
        ap.setFileDownloadingAllowed(BooleanSerializer.readBoolean(in));
        ap.setFileAppendingAllowed(BooleanSerializer.readBoolean(in));
        ap.setFileDeletionAllowed(BooleanSerializer.readBoolean(in));
        ap.setFileListingAllowed(BooleanSerializer.readBoolean(in));
        ap.setDirectoryMakingAllowed(BooleanSerializer.readBoolean(in));
        ap.setDirectoryDeletionAllowed(BooleanSerializer.readBoolean(in));
        ap.setDirectoriesListingAllowed(BooleanSerializer.readBoolean(in));
        ap.setSubdirectoriesBrowsingAllowed(BooleanSerializer.readBoolean(in));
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
