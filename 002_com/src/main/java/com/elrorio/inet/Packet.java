/*
 * Base for wire messages that start with a one-byte type code. writeTo emits that code, and
 * subclasses append their fields after calling it, in either the OutputStream or the PacketWriter
 * form. The two static readers build a packet of a caller-chosen class by reflection: they look up
 * a public static method by the name and single parameter type fixed at class load and invoke it
 * on the given input. Any failure on that path reaches the caller as a WrappedIOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.messages.PacketReader;

import com.elrorio.inet.messages.PacketWriter;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class Packet {
    private static final String factoryMethodName = unmaskString(toMaskedChars("")); //$NON-NLS-1$
    /**
     * This runs after factoryMethodName is set, because static initializers run in textual order.
     * The parameter class is resolved once through loadClass and kept in cachedClass.
     */
    private static final Class[] factoryParamTypes = new Class[]{
            Packet.cachedClass == null ? (Packet.cachedClass = loadClass(unmaskString(toMaskedChars("")))) : Packet.cachedClass
    };

    public static Packet readFrom3(InputStream input, Class packetClass)
            throws WrappedIOException {
        try {
            return (Packet) packetClass.getMethod(factoryMethodName, factoryParamTypes)
                    .invoke(null, new Object[]{input});
        } catch (InvocationTargetException e) {
            // If the factory threw an Exception, that exception is wrapped. If it threw an Error,
            // the InvocationTargetException itself is wrapped, so the cause is still kept.
            Throwable target = e.getTargetException();
            throw new WrappedIOException(target instanceof Exception ? (Exception) target : e);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    public static Packet readFrom2(PacketReader input, Class packetClass)
            throws WrappedIOException {
        try {
            return (Packet) packetClass.getMethod(factoryMethodName, factoryParamTypes)
                    .invoke(null, new Object[]{input});
        } catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            throw new WrappedIOException(target instanceof Exception ? (Exception) target : e);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }

    }

    protected final int typeCode;
    /**
     * Zero until setSize is called; neither writeTo reads it.
     */
    protected long size = 0;

    protected Packet(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void writeTo(OutputStream output)
            throws IOException {
        Assert.notNull(output);
        UnsignedByte.writeUnsigned(typeCode, output);
    }

    public void writeTo(PacketWriter writer)
            throws IOException {
        Assert.notNull(writer);
        writer.writeByte(typeCode);
    }

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x54;
        return chars;
    }

    // Reverses the XOR mask applied to embedded strings.
    private static String unmaskString(char[] chars) {
        int length = 0;
        length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ "$\u001e'cT"
                    .charAt(i % "$\u001e'cT".length()));
        }
        return new String(chars).intern();
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the lookup failure as its cause.
     * sneakyThrow then rethrows any throwable without a throws clause, because its generic cast to
     * T is unchecked.
     */
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(null)
                        .initCause(ex);
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable t) throws T {
        throw (T) t;

    }

    static Class cachedClass;

}
