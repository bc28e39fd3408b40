/*
 * Base type for serialized messages whose encoding starts with a one-byte type code. Subclasses
 * call super.writeTo first and then append their own fields. The static createFrom overloads
 * rebuild a message by reflectively calling a public static factory on the given class. Both
 * overloads look the factory up with the same single parameter type held in factoryParamTypes, and
 * they wrap every failure in MessageException. The method name and that parameter class are
 * computed once during class initialization. The timestamp is a mutable field that defaults to
 * zero and is not part of the encoding.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.PacketReader;

import com.elrorio.inet.serial.PacketWriter;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseMessage {
    /**
     * Name of the static factory that createFrom searches for, decoded once when the class is
     * initialized.
     */
    private static final String factoryMethodName = xorDecode(toXorChars(""));
    /**
     * Holds one parameter type, resolved through loadClass and cached in cachedStreamClass. If
     * that class is missing, class initialization fails with NoClassDefFoundError.
     */
    private static final Class[] factoryParamTypes = {
            BaseMessage.cachedStreamClass == null ? (BaseMessage.cachedStreamClass = loadClass(xorDecode(toXorChars(""))))
                    : BaseMessage.cachedStreamClass};

    // Invokes the static factory method of the given message class reflectively.
    public static BaseMessage createFrom(InputStream inputStream, Class type) throws MessageException {
        try {
            // getMethod sees only public methods, inherited ones included. A NoSuchMethodException
            // falls through to the generic catch below.
            Method readFrom = type.getMethod(factoryMethodName, factoryParamTypes);
            // The receiver is null because the factory is static. A factory result that is not a
            // BaseMessage raises ClassCastException, which is wrapped below.
            return (BaseMessage) readFrom.invoke(null, inputStream);
        } catch (InvocationTargetException e) {
            // Unwraps the factory's own exception, for example an IOException from a short read,
            // so the caller sees the real cause. A thrown Error keeps the reflective wrapper
            // instead.
            Throwable targetEx = e.getTargetException();
            throw new MessageException((targetEx instanceof Exception) ?
                    (Exception) targetEx : e);
        } catch (Exception e) {
            throw new MessageException(e);
        }
    }

    public static BaseMessage createFrom(PacketReader reader, Class type)
            throws MessageException {
        try {
            // Uses the same factoryParamTypes lookup as the stream overload, and then passes the
            // reader as the single argument.
            Method readFrom = type.getMethod(factoryMethodName, factoryParamTypes);
            return (BaseMessage) readFrom.invoke(null, reader);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            throw new MessageException((targetException instanceof Exception) ?
                    (Exception) targetException : e);
        } catch (Exception ex) {
            throw new MessageException(ex);
        }
    }

    /**
     * Each subclass fixes its type code here, for example ReasonMessage passes 1.
     */
    protected BaseMessage(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Writes only the type code as a single unsigned byte. Subclass fields are written after it by
     * the overriding writeTo.
     */
    public void writeTo(OutputStream outputStream) throws java.io.IOException {
        Assert.notNull(outputStream);

        UnsignedByte.writeByte(typeCode, outputStream);
    }

    public void writeTo(PacketWriter writer) throws java.io.IOException {
        Assert.notNull(writer);

        writer.writeByte(typeCode);
    }

    protected final int typeCode;
    protected long timestamp = 0L;

    static Class cachedStreamClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked error and keeps it as the cause.
     */
    static Class loadClass(String className) {
        try {
            Class theClass = Class.forName(className);
            return theClass;
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input gets an extra XOR with 30 before the positional pass. Longer inputs
     * are passed through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 30;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(char[] chars) {
        // Both arms of the conditional give the same key for a given position, chosen by i % 5.
        // For example, i = 7 gives 7 % 5 = 2, so the char is XORed with 48.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i == 0 | i == 0 ?
                    (i % 5 == 0 ? 125 :
                            (i % 5 == 1 ? 29 :
                                    (i % 5 == 2 ? 48 :
                                            (i % 5 == 3 ? 77 : 30)))) : (i % 5 == 0 ? 125 : (i % 5 == 1 ? 29 : (i % 5 == 2 ? 48 : (i % 5 == 3 ? 77 : 30)))));
        }
        // Interning lets equal decoded constants share one instance.
        return new String(chars).intern();
    }
}
