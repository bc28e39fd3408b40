/*
 * A binary codec with type id 9 for DataMessage3. write emits the id as an unsigned int, then the
 * data through BytesCodec2, then the header through its own writeTo. read consumes the same three
 * fields in the same order and builds a new DataMessage3 for the given session. getClasses reports
 * one class, resolved by name and cached.
 */
package com.elrorio.inet;



import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SizedDataCodec implements ProtocolCodecType {
    //~ Methods --------------------------------------------------------------------------------------------------------

    public int getTypeId() {
        return 9;
    }

    public Class[] getClasses() {
        // A new one-element array is built on every call. Only the Class lookup is cached.
        return new Class[]{cachedClass == null ? (cachedClass = classForName(label)) : cachedClass};

    }

    public void write(Command command, OutputStream stream) throws IOException {
        // A Command of any other type makes this cast throw ClassCastException.
        DataMessage3 message = (DataMessage3) command;
        // This field order must match read exactly. Reordering either method breaks
        // round-tripping.
        UnsignedInt.writeUInt(message.getId(), stream);
        BytesCodec2.write(message.getData(), stream);
        message.getHeader().writeTo(stream);
    }

    public AbstractCommand read(Session session, InputStream stream) throws IOException {
        // The fields are read back as id, then data, then header, mirroring write.
        long id = UnsignedInt.readUInt(stream);
        byte[] data = BytesCodec2.read(stream);
        FileAttributes2 header = FileAttributes2.readFrom(stream);
        // The session comes from the caller, not from the stream.
        return new DataMessage3(session, id, data, header);
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError so getClasses needs no
     * throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    static Class cachedClass;
    private static final String label = decryptString(prepareChars(""));

    /**
     * Only a one-character input is pre-XORed, with 0x2f.
     */
    private static char[] prepareChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x2f;
        }
        return temp;
    }

    private static String decryptString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key cycles through five constants by index modulo 5. For example, index 4 uses
            // 0x2F.
            temp[i] ^= (i % 5 == 0) ?
                    0x00000047 :
                    (i % 5 == 1) ?
                            0x0000001D :
                            (i % 5 == 2) ?
                                    0x00000063 :
                                    (i % 5 == 3) ?
                                            0x00000072 :
                                            0x0000002F;
        }
        return new String(temp).intern();
    }
}
