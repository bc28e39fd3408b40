/*
 * Codec for type id 6 that turns a ChunkDataCommand into bytes and back. A record is a sequence
 * number, a data byte string, a position and a trailer byte string. write and read go through the
 * four fields in the same fixed order, and read builds a new command bound to the given session.
 * The command class is loaded once by name and cached statically.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec2 implements ProtocolCodecType {

    private static final String NAME = decrypt(decodeChars(""));

    public int getTypeId() {
        return 6;
    }

    public Class[] getClasses() {
        // The class is resolved from NAME on first call and reused after that.
        return new Class[]{cachedClass == null ? (cachedClass = getClass(NAME)) : cachedClass};
    }

    public void write(Command content, OutputStream out) throws IOException {
        // A content that is not a ChunkDataCommand fails here with ClassCastException before
        // anything is written.
        ChunkDataCommand command = (ChunkDataCommand) content;

        // The field order is sequence number, data, position, trailer; read expects exactly this
        // order, so a change here must be made there too.
        UnsignedInt.writeUInt(command.getSequenceNumber(), out);

        BinaryString.write(command.getData(), out);

        UnsignedLong.writeULong(command.getPosition(), out);

        BinaryString.write(command.getTrailer(), out);
    }

    public AbstractCommand read(Session session, InputStream in) throws IOException {
        // Fields are read in the order write emits them, each call taking its bytes from the
        // stream in turn.
        long sequenceNum = UnsignedInt.readUInt(in);

        byte[] data = BinaryString.read(in);

        long position = UnsignedLong.readULong(in);

        byte[] trailer = BinaryString.read(in);

        return new ChunkDataCommand(session, sequenceNum, data, position, trailer);
    }

    // String constant decoding

    static Class cachedClass;

    static Class getClass(String className) {

        try {
            // A missing class is rethrown as NoClassDefFoundError with the cause kept.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }

    }

    private static char[] decodeChars(String enc) {
        // Only a one-char input is changed, by XOR with 0x0D.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0D;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // XORs each char with the key for its index mod 5, then interns the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x69; break;
            case 1: k = 0x6F; break;
            case 2: k = 0x34; break;
            case 3: k = 0x77; break;
            default: k = 0x0D; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
