/*
 * Encodes and decodes one command type, reporting type id 3. The fields are an unsigned id, a byte
 * array handled by BytesCodec2, unsigned flags and file attributes, in that order. read must
 * consume the fields in exactly the order write emits them, or every later field is misread. The
 * handled class is loaded by name once and cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacketCodec implements ProtocolCodecType {

    static Class classRef;
    private static final String strings = decodeStrings(toMaskedChars(""));

    public int getTypeId() {
        return 3;
    }

    public Class[] getClasses() {
        // Returns a new one-element array on each call, holding the cached class.
        return new Class[]{null == classRef ? (classRef = DataPacketCodec.loadClass(strings)) : classRef};
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast is unchecked, so a command of another type raises ClassCastException.
        FlaggedDataCommand packet = (FlaggedDataCommand) command;
        UnsignedInt.writeUInt(packet.getId(), out);
        BytesCodec2.write(packet.getData(), out);
        UnsignedInt.writeUInt((long) packet.getFlags(), out);
        packet.getTarget().writeTo(out);
    }

    public Command read(Session context, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] data = BytesCodec2.read(in);
        // Flags are narrowed back to int, mirroring the widening to long in write.
        int flags = (int) UnsignedInt.readUInt(in);
        FileAttributes2 target = FileAttributes2.readFrom(in);
        return new FlaggedDataCommand(context, id, data, flags, target);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only a single-char input is XORed here, with '}'; anything else is returned as given.
     */
    private static char[] toMaskedChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ '}');
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeStrings(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 50 : (n2 % 5 == 1 ? 66 : (n2 % 5 == 2 ? 80 : (n2 % 5 == 3 ? 18 : 125)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
