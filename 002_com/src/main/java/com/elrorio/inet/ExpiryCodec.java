package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public final class ExpiryCodec implements ProtocolCodecType {
    static Class cachedClass;
    private final static String strings = xorDecode(toXorChars(""));


    public int getTypeId() {
        return 96;
    }

    public Class[] getClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass};
    }

    public void write(Command event, OutputStream outputStream) throws IOException {
        UnsignedInt.writeUInt(((LongCommand) event).getValue(), outputStream);
    }

    public Command read(Session s, InputStream inputStream) throws IOException {
        long delay = UnsignedInt.readUInt(inputStream);
        return new LongCommand(s, delay);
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
            chars[0] ^= 76;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("}\u001E\u0006}L".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
