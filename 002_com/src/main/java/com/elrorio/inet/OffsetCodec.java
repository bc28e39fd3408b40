package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public final class OffsetCodec implements ProtocolCodecType {
    static Class cachedClass;
    private final static String strings = xorDecode(toXorChars(""));


    public int getTypeId() {
        return 3;
    }

    public Class[] getClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass};
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        UnsignedInt.writeUInt(((LongValueCommand2) command).getValue(), outputStream);
    }

    public Command read(Session s, InputStream inputStream) throws IOException {
        long offset = UnsignedInt.readUInt(inputStream);
        return new LongValueCommand2(s, offset);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 47;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("-d%\u0007/".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
