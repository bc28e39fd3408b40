package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VarIntCodec implements ProtocolCodecType {
    static Class implClass;
    private static final String strings = xorDecode(toXorChars(""));

    /**
     * Returns <code>1</code> as the message type code
     *
     * @return <code>1</code>
     */
    public int getTypeId()
    {
        return 1;
    }

    /**
     * Returns the class of the handled value
     *
     * @return an array holding the value class
     */
    public Class[] getClasses()
    {
        return new Class[] {implClass == null ? (implClass = loadClass(strings)) : implClass};
    }

    /**
     * Writes the message data to the given <code>OutputStream</code>
     *
     * @param value the <code>AbstractCommand</code>
     * @param out   the <code>OutputStream</code>
     * @throws java.io.IOException if an i/o error occurs
     */
    public void write(Command value, OutputStream out)
            throws IOException
    {
        UnsignedInt.writeUInt((long) ((CountedEvent) value).getCount(), out);
    }

    /**
     * Returns a new <code>CountedEvent</code> read from the stream
     *
     * @param session  the <code>Session</code>
     * @param in       the <code>InputStream</code>
     * @return a new <code>CountedEvent</code>
     * @throws IOException if an i/o error occurs
     */
    public AbstractCommand read(Session session, InputStream in)
            throws IOException
    {
        int count = (int) UnsignedInt.readUInt(in);
        return new CountedEvent(session, count);
    }

   static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

   private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x40);
        }
        return result;
    }

    private static String xorDecode(char[] key) {
        char[] decoded = key;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 0x21;
                    break;
                case 1:
                    decoded[i] ^= 0x47;
                    break;
                case 2:
                    decoded[i] ^= 0x7e;
                    break;
                case 3:
                    decoded[i] ^= 0xc;
                    break;
                default:
                    decoded[i] ^= 0x40;
            }
        }
        return new String(decoded).intern();
    }
}
