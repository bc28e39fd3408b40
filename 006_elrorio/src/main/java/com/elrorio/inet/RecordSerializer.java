/*
 * A codec with type id 5 for KeyedDataPacket2 records. write emits the request id, the data bytes,
 * the sequence number and the count, in that order, through the UnsignedInt, BytesCodec2 and
 * Uint64 helpers. read takes the fields back in the same order, so the two methods must change
 * together.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordSerializer implements ProtocolCodecType {
    static Class recordClass;
    private static final String classNameKey = xorDecode(toXorChars(""));

    public int getTypeId() {
        return 5;
    }

    public Class[] getClasses() {
        // Returns a new one-element array on each call, loading the class on first use.
        return new Class[]{recordClass == null ? (recordClass = loadClass(classNameKey)) : recordClass};
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The command must be a KeyedDataPacket2; anything else fails on this cast.
        KeyedDataPacket2 session = (KeyedDataPacket2) command;
        UnsignedInt.writeUInt(session.getRequestId(), out);
        BytesCodec2.writeBytes(session.getData(), out);
        Uint64.writeLong(session.getSequenceNumber(), out);
        UnsignedInt.writeUInt(session.getCount(), out);
    }

    public AbstractCommand read(Session session, InputStream in) throws IOException {
        // This first field holds what write emitted from getRequestId, and it is passed to the
        // constructor in that position.
        long throughput = UnsignedInt.readUInt(in);
        byte[] data = BytesCodec2.readBytes(in);
        long sequenceNumber = Uint64.readLong(in);
        long count = UnsignedInt.readUInt(in);
        // count is read as a long and narrowed to int, so values above Integer.MAX_VALUE wrap to
        // negative.
        return new KeyedDataPacket2(session, throughput, data, sequenceNumber, (int) count);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 54);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length;
        for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i] ^ "@x4j6".charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
