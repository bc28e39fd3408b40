/*
 * Encodes and decodes a protocol message that carries a request id and a byte payload, registered
 * under type id 19. write casts the command to DataMessage4 and emits the id as an unsigned int
 * followed by the byte block. read consumes the same two fields in the same order and builds a
 * DataMessage4 bound to the given session. getClasses resolves the handled class from a name
 * constant on first use and keeps it in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlobMessageCodec implements ProtocolCodecType {

    /**
     * Null until the first getClasses call, which stores the loaded class here for later calls.
     */
    static Class cachedClass;
    private static final String className = decryptString(prepareKey(""));

    public int getTypeId() {
        // Type id 19 identifies this codec; it must differ from the ids of the other codecs.
        return 19;
    }

    public Class[] getClasses() {
        // Loads the class only while the cache is null; later calls reuse the stored Class.
        return new Class[] {cachedClass == null ? cachedClass = loadClass(className) : cachedClass};
    }

    public void write(Command message, OutputStream out) throws IOException {
        // A command of any other type fails here with ClassCastException before anything is
        // written.
        DataMessage4 dataMessage = (DataMessage4) message;

        // Field order, id then data, must match the order read uses.
        UnsignedInt.writeUInt(dataMessage.getRequestId(), out);
        BytesCodec2.writeBytes(dataMessage.getData(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {

        long requestId = UnsignedInt.readUInt(in);
        // Reads in the order write emits, so a stream from write round-trips to an equal id and
        // payload.
        byte[] data = BytesCodec2.readBytes(in);

        return new DataMessage4(session, requestId, data);
    }

    // Resolves a class by name, rethrowing lookup failures unchecked.
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // Wraps the checked lookup failure in an Error while keeping it as the cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows the Throwable as is, so callers see the NoClassDefFoundError
            // without a throws clause.
            throw sneakyThrow(t);
        }
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareKey(final String str) {
        final char[] iStrChars = str.toCharArray();
        // Only a one-character input is changed here: it is XORed with 100 before decryptString
        // applies its own mask at index 0.
        if (iStrChars.length == 1) {
            iStrChars[0] ^= 100;
        }
        return iStrChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask repeats every five positions; for example, index 7 gives 7 % 5 = 2, so that
            // char is XORed with 106.
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 100;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        // Interning returns the canonical instance, so equal results share one String object.
        return new String(strChars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown unchanged and the
        // declared return is never reached.
        throw (T) thrown;
    }
}
