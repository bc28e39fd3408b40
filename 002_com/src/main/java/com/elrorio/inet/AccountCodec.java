/*
 * Encodes and decodes range data commands under type id 95. A command is written as its start and
 * end, each as an unsigned int, followed by its payload as a block. It is read back in that same
 * order into a new RangeDataCommand for the session. The command class it handles is resolved by
 * name on first use and kept in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.inet.util.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for range messages.
 *
 */
public final class AccountCodec
        implements ProtocolCodecType {
    /**
     * Null until the first getClasses call resolves the class and stores it here.
     */
    static Class codecClass;

    public int getTypeId()
    {
        return 95;
    }

    public Class[] getClasses()
    {
        if (codecClass == null) {
            codecClass = loadClass(strings);
        }
        return new Class[]{codecClass};
    }

    /**
     * The cast throws ClassCastException for any other command type, and the field order written
     * here must match the order read consumes.
     */
    public void write(Command command, OutputStream out)
            throws IOException
    {
        RangeDataCommand rangeDataCommand = (RangeDataCommand) command;
        UnsignedInt.writeUInt(rangeDataCommand.getStart(), out);
        UnsignedInt.writeUInt(rangeDataCommand.getEnd(), out);
        BytesCodec2.writeBlock(rangeDataCommand.getPayload(), out);
    }

    public Command read(Session _session, InputStream in)
            throws IOException
    {
        // The first value read is the one write emits from getStart, and the second is the one
        // from getEnd.
        long idBound = UnsignedInt.readUInt(in);
        long unsentBound = UnsignedInt.readUInt(in);
        byte[] payload = BytesCodec2.readBlock(in);
        return new RangeDataCommand(_session, idBound, unsentBound, payload);
    }

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x54;
        return xored;
    }


    private final static String strings = decodeString(toXorChars(""));
    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5, so index 7
     * uses the case 2 key. The result is interned.
     */
    private static String decodeString(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x45;
                    break;
                case 1:
                    xorCar = (char)0x2a;
                    break;
                case 2:
                    xorCar = (char)0x28;
                    break;
                case 3:
                    xorCar = (char)0x57;
                    break;
                default:
                    xorCar = (char)0x54;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }

    /**
     * @param className the name of the desired <code>Class</code> object
     * @return the <code>Class</code> object for the class with the specified name
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is rethrown as the unchecked NoClassDefFoundError with the original
            // exception as its cause, so callers need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
