/*
 * Reads and writes UploadRequest messages for wire type 3. write emits the id, the handle bytes,
 * the limit and the attributes in that order, and read takes them back in the same order, so the
 * two methods must change together. getClasses reports the single message class, loaded by name on
 * its first call and cached in recordClass.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@link MessageCodec7} for a {@link UploadRequest}.
 */
public class ResultRecordCodec implements ProtocolCodecType {

    static Class recordClass;

    private static final String strings;

    static {
        String x = "";
        strings = read(toChars(x));
    }

    public int getTypeId() {
        return 3;
    }

    /**
     * A fresh one-element array is built on every call, so changing it does not affect later
     * callers.
     */
    public Class[] getClasses() {
        Class[] classes = new Class[] { recordClass == null
                ? (recordClass = loadClass(strings))
                : recordClass };
        return classes;
    }

    public void write(Command message, OutputStream out) throws IOException {
        UploadRequest msg = (UploadRequest) message;

        UnsignedInt.writeUInt(msg.getId(), out);
        BytesCodec2.writeBytes(msg.getHandle(), out);
        // The int limit is widened to long for the writer; read narrows it back with a cast, so a
        // stored 3000000000 comes back as -1294967296.
        UnsignedInt.writeUInt((long) msg.getLimit(), out);
        FileAttributesCodec.write(msg.getAttributes(), out);
    }

    /**
     * The session is not read from the stream; it is attached to the new request.
     */
    public AbstractCommand read(Session s, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] handle = BytesCodec2.readBytes(in);
        int limit = (int) UnsignedInt.readUInt(in);
        FileAttributes attrs = FileAttributesCodec.read(in);
        return new UploadRequest(s, id, handle, limit, attrs);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed before read.
     */
    private static char[] toChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 0x4e;
        }
        return s_;
    }

    /**
     * XORs each char in place by position modulo 5 and interns the result.
     */
    private static String read(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char x = s[i];
            int t = 0x4e;
            switch (i % 5) {
                case 0:
                    t = 0x69;
                    break;
                case 1:
                    t = 0x3e;
                    break;
                case 2:
                    t = 0x3c;
                    break;
                case 3:
                    t = 0x22;
                    break;
                default:
                    break;
            }
            s[i] = (char) (x ^ t);
        }
        return new String(s).intern();
    }

}
