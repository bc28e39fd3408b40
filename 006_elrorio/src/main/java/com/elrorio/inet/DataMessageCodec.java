/*
 * Serializes a BinaryDataRequest as an unsigned id followed by its byte payload, and rebuilds one
 * from a stream in the same order. getTypeId reports 4. getClasses returns a one-element array
 * holding the handled command class, which is resolved by name on first use and then reused.
 */
package com.elrorio.inet;



import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessageCodec implements ProtocolCodecType {

    public DataMessageCodec() {
    }

    public int getTypeId() {
        return 4;
    }

    public Class[] getClasses() {
        return new Class[] {
            (cachedClass == null) ? (cachedClass = classForName(strings)) : cachedClass
        };
    }

    /**
     * The cast throws ClassCastException for any command that is not a BinaryDataRequest; the id
     * is written first so read can take it before the payload.
     */
    public void write(Command c, OutputStream output) throws IOException {
        BinaryDataRequest dataRequest = (BinaryDataRequest) c;
        LongIO.writeUInt(dataRequest.getId(), output);
        BytesCodec2.write(dataRequest.getData(), output);
    }

    /**
     * Reads in the exact order write produced: the unsigned id, then the payload through
     * BytesCodec2, then binds the new request to the given session.
     */
    public AbstractCommand read(Session messageBinding, InputStream input) throws IOException {
        long messageReference = LongIO.readUInt(input);
        byte[] data = BytesCodec2.read(input);
        return new BinaryDataRequest(messageBinding, messageReference, data);
    }

    /**
     * Filled on the first getClasses call; classForName wraps a missing class in
     * NoClassDefFoundError and keeps the original exception as its cause.
     */
    static Class cachedClass;
    // Resolves a class by name; callers cache the result in the field above.
    static Class classForName(String n) {
        try {
            return Class.forName(n);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 22;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 29 : (i % 5 == 1) ? 93 : (i % 5 == 2) ? 102 : (i % 5 == 3) ? 28 : 22));
        return new String(a).intern();
    }

    private static final String strings = xorDecode(toXorChars(""));

}
