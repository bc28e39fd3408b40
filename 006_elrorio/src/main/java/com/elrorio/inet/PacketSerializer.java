/*
 * Codec registered under type id 99 for NumericCommand. write sends the command's number as an
 * unsigned int, and read reads one back and wraps it with the given session. getClasses resolves
 * the command class by name the first time it is called and keeps it in a static field. loadClass
 * turns a missing class into NoClassDefFoundError, keeping the original exception as its cause.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketSerializer implements ProtocolCodecType {

    /**
     * Filled lazily by getClasses; null until the first call.
     */
    static Class packetClass;
    private static final String packetClassName = decodeString(toXorChars(""));

    public PacketSerializer()
    {
    }

    public int getTypeId()
    {
        return 99;
    }

    public Class[] getClasses()
    {
        return (new Class[] {
            packetClass != null ? packetClass : (packetClass = loadClass(packetClassName))
        });
    }

    public void write(Command command, OutputStream out)
        throws IOException
    {
        // Any command that is not a NumericCommand causes a ClassCastException.
        NumericCommand numcmd = (NumericCommand)command;
        UnsignedInt.writeUInt(numcmd.getNumber(), out);
    }

    public Command read(Session session, InputStream in)
        throws IOException
    {
        // Mirrors write: one unsigned int and nothing else.
        long number = UnsignedInt.readUInt(in);
        return new NumericCommand(session, number);
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException x)
        {
            // The checked exception is turned into an Error, with the original kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x6;
        }

        return chars;
    }

    /**
     * XORs each char in place using five keys chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        int index = 0;
        char[] result = source;
        if (length > index) {
            int next;
            do {
                char c = source[index];
                switch(index % 5) {
                    case 0:
                        c ^= 0x2B;
                        break;
                    case 1:
                        c ^= 0x7F;
                        break;
                    case 2:
                        c ^= 0x14;
                        break;
                    case 3:
                        c ^= 0x8;
                        break;
                    default:
                        c ^= 0x6;
                }

                source[index] = c;
                next = ++index;
                result = source;
                length = source.length;
            } while(next < length);
        }

        return (new String(result)).intern();
    }
}
