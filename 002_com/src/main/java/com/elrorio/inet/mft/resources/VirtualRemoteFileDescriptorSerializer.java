/*
 * Writes a VirtualRemoteFileDescriptor to a binary stream as path, then name, then access
 * permissions, and reads it back in the same order. The stream carries no field markers, so
 * serialize and deserialize must keep identical order or records written by one are misread by the
 * other. The supported class is looked up by name on first request and cached.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccessPermissionsSerializer;
import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VirtualRemoteFileDescriptorSerializer implements BinarySerializerEntry
{
    /**
     * Filled on the first getSupportedClass call and shared by all instances.
     */
    static Class virtualRemoteFileDescriptorClass;
    private static final String descriptorClassName = xorCharsToString(stringToXorChars(""));

    public Class getSupportedClass()
    {
        return virtualRemoteFileDescriptorClass == null ? (virtualRemoteFileDescriptorClass = classForName(descriptorClassName)) : virtualRemoteFileDescriptorClass;
    }

    public void serialize(Object o, OutputStream out) throws IOException
    {
        // Any other object type fails here with a ClassCastException.
        VirtualRemoteFileDescriptor descriptor = (VirtualRemoteFileDescriptor)o;
        StringSerializer.serialize(descriptor.getPath(), out);
        StringSerializer.serialize(descriptor.getName(), out);
        // A fresh permissions serializer is used for each call, writing after the two strings.
        new AccessPermissionsSerializer().serialize(descriptor.getAccessPermissions(), out);
    }

    public Object deserialize(InputStream in) throws IOException
    {
        // The descriptor starts empty and its fields are filled in the order serialize wrote them.
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(StringSerializer.deserialize(in));
        descriptor.setName(StringSerializer.deserialize(in));
        descriptor.setAccessPermissions((AccessPermissions)new AccessPermissionsSerializer().deserialize(in));
        return descriptor;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError carrying the lookup
            // failure as cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // XOR string decoding helpers
    private static char[] stringToXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    private static String xorCharsToString(char[] chars)
    {
        for (int i = 0, length = chars.length; length > i; i++)
        {
            // Each character is XORed with a mask picked by its position modulo 5 and the result
            // is interned.
            chars[i] ^= (i % 5 == 0) ? 0x1b :
                        (i % 5 == 1) ? 0x21 :
                        (i % 5 == 2) ? 0x53 :
                        (i % 5 == 3) ? 0x50 :
                        0x67;
        }
        return new String(chars).intern();
    }
}
