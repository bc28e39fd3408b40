/*
 * Serializes and parses one kind of keyed data packet under type id 10. write casts the command to
 * KeyedDataPacket and emits three fields in order: its request id as an unsigned int, its data
 * bytes through BytesCodec2, and its key. read consumes the same three fields in the same order
 * and builds a new KeyedDataPacket bound to the given session. The handled class is looked up by
 * name on the first getClasses call and cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompoundMessageCodec implements ProtocolCodecType {

    /**
     * Get the message code.
     *
     * @return Message code of the handled message.
     */
    public int getTypeId() {
        return 10;
    }

    /**
     * Get the classes handled by this object codec.
     *
     * @return The objects handled by this object codec.
     */
    public Class[] getClasses() {
        return new Class[]{
            cachedClass1 == null ? (cachedClass1 = loadClass(className)) : cachedClass1
        };
    }

    public void write(Command msg, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any command that is not a KeyedDataPacket.
        KeyedDataPacket cmd = (KeyedDataPacket)msg;
        UnsignedInt.writeUInt(cmd.getRequestId(), out);
        BytesCodec2.write(cmd.getData(), out);
        // The key is written last, so read must parse it after the data bytes; changing the order
        // in only one of the two methods would misalign the stream.
        cmd.getKey().writeTo(out);
    }

    public Command read(Session session,
        InputStream in) throws IOException {
        // The first field is the request id that write emits; it is held in a long so the full
        // unsigned value fits.
        long type = UnsignedInt.readUInt(in);
        byte[] data = BytesCodec2.read(in);
        FileAttributes2 pt = FileAttributes2.readFrom(in);
        return new KeyedDataPacket(session, type, data, pt);
    }

    // Helpers
    private static final String className = xorDecode(toXorChars(""));
    /**
     * Lazily filled cache for the handled class. Access is not synchronized, so concurrent first
     * calls may each run loadClass before one assignment is kept.
     */
    static Class cachedClass1;

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch(ClassNotFoundException e) {
                // ClassNotFoundException becomes an unchecked NoClassDefFoundError that keeps the
                // original exception as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch(Throwable th) {
            // rethrow lets any Throwable leave this method without a throws clause.
            throw rethrow(th);
        }
    }

    // Decoding of the obfuscated string constant
    private static char[] toXorChars(String xorKey) {
        char[] ca = xorKey.toCharArray();
        // A one-character input gets one extra XOR here, before xorDecode applies its positional
        // key to the same character.
        if(ca.length == 1) {
            ca[0] = (char)(91 ^ ca[0]);
        }
        return ca;
    }

    private static String xorDecode(char[] ca) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; for example,
        // index 7 uses the case 2 key.
        for(int ctr = 0, len = ca.length; ctr < len; ctr++) {
            int key;
            switch(ctr % 5) {
                case 0 :
                    key = 26;
                    break;
                case 1 :
                    key = 84;
                    break;
                case 2 :
                    key = 40;
                    break;
                case 3 :
                    key = 22;
                    break;
                default :
                    key = 91;
                    break;
            }
            ca[ctr] = (char)(key ^ ca[ctr]);
        }
        // Interning returns the pooled instance, so equal decoded strings are also the same
        // object.
        return (new String(ca)).intern();
    }

    /**
     * T is inferred at the call site, so the compiler treats the throw as unchecked. The
     * RuntimeException return type is never produced; it only lets callers write throw
     * rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
