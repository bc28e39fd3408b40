package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>VirtualLocalFileDescriptorSerializer</code> provides serialization/deserialization
 * of <code>VirtualLocalFileDescriptor</code> instances.
 */
public final class VirtualLocalFileDescriptorSerializer {
    /**
     * Returns the type of object this <code>BinarySerializerEntry</code> handles.
     * @return the class of object supported by this serializer.
     */
    public Class getSupportedClass() {
        return cachedClass == null ? (cachedClass = classForName(className)) : cachedClass;
    }

    /**
     * Serializes the object and writes to the specified target stream.
     * @param obj the object to serialize.
     * @param out target stream to write to.
     * @throws IOException if an I/O error occurs during serialization.
     */
    public void serialize(Object obj, OutputStream out) throws IOException {
        VirtualLocalFileDescriptor vlfd = (VirtualLocalFileDescriptor)obj;
        StringSerializer.serialize(vlfd.getPath(), out);
        StringSerializer.serialize(vlfd.getRealPath(), out);
        AccessPermissionsSerializer permissionsSerializer = new AccessPermissionsSerializer();
        permissionsSerializer.serialize(vlfd.getAccessPermissions(), out);
    }

    /**
     * Deserializes the object from the specified input stream.
     * @param in input stream to read from.
     * @return the deserialized object.
     * @throws IOException if an I/O error occurs during deserialization.
     */
    public Object deserialize(InputStream in) throws IOException {
        VirtualLocalFileDescriptor vlfd = new VirtualLocalFileDescriptor();
        vlfd.setPath(StringSerializer.deserialize(in));
        vlfd.setRealPath(StringSerializer.deserialize(in));
        AccessPermissionsSerializer permissionsSerializer = new AccessPermissionsSerializer();
        vlfd.setAccessPermissions((AccessPermissions)permissionsSerializer.deserialize(in));
        return vlfd;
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
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
