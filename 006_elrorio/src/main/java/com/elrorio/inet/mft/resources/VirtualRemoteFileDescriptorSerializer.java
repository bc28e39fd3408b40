/*
 * Writes and reads a VirtualRemoteFileDescriptor as a binary record. serialize writes the path and
 * name through StringSerializer, then the access permissions through AccessPermissionsSerializer,
 * and deserialize rebuilds the descriptor by reading the same three fields in the same order. The
 * supported class is resolved by name on the first request and cached in a static field. A failed
 * load surfaces as NoClassDefFoundError through a helper that rethrows any Throwable unchanged.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccessPermissionsSerializer;
import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VirtualRemoteFileDescriptorSerializer implements BinarySerializerEntry {
    /**
     * Class name used by getSupportedClass, computed once at class initialization by passing the
     * literal through both helper methods.
     */
    private static final String supportedClassName = xorCharsToString(stringToXorChars(""));
    static Class virtualRemoteFileDescriptorClass;

    public Class getSupportedClass() {
        // Loads the class on the first call only; later calls return the cached Class.
        return virtualRemoteFileDescriptorClass == null?(virtualRemoteFileDescriptorClass = loadClass(supportedClassName)):virtualRemoteFileDescriptorClass;

    }

    /**
     * The cast is unchecked, so any other object type fails with ClassCastException. The field
     * order here must match deserialize.
     */
    public void serialize(Object object, OutputStream outputStream) throws IOException {
        VirtualRemoteFileDescriptor descriptor = (VirtualRemoteFileDescriptor) object;
        StringSerializer.serialize(descriptor.getPath(), outputStream);
        StringSerializer.serialize(descriptor.getName(), outputStream);
        new AccessPermissionsSerializer().serialize(descriptor.getAccessPermissions(), outputStream);
    }

    /**
     * Reads the path, then the name, then the permissions; changing this order would assign each
     * value to the wrong field.
     */
    public Object deserialize(InputStream inputStream) throws IOException {
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(StringSerializer.deserialize(inputStream));
        descriptor.setName(StringSerializer.deserialize(inputStream));
        AccessPermissionsSerializer permissionsSerializer = new AccessPermissionsSerializer();
        descriptor.setAccessPermissions((AccessPermissions) permissionsSerializer.deserialize(inputStream));
        return descriptor;
    }

    /**
     * ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause; the
     * outer catch hands that, or any other Throwable, to rethrow unchanged.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only a one-character array is altered, by XORing its single char with 120; arrays of any
     * other length pass through as they are.
     */
    private static char[] stringToXorChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 120;
        }

        return chars;
    }

    // Decodes an XOR-masked string constant.
    private static String xorCharsToString(char[] chars) {
        // The key cycles with the index mod 5; for example, index 7 gives 7 % 5 = 2 and key 36.
        // The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 120;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * Erasure makes the cast a no-op, so a checked Throwable escapes without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
