/*
 * Encodes and decodes key/value byte pair commands under type id 53. write emits the key bytes and
 * then the value bytes as two blocks. read takes two blocks in that order to build a
 * BinaryPairCommand for the current session. The handled command class is looked up by name once
 * and kept in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converter for <code>BinaryPairCommand</code>.
 *
 */
public final class ByteArrayPairCodec
        implements ProtocolCodecType {
    static Class codecClass;

    public int getTypeId()
    {
        return 53;
    }

    public Class[] getClasses()
    {
        // The first call resolves the class from the decoded name and later calls reuse it. Each
        // call returns a fresh one-element array.
        if (codecClass == null) {
            codecClass = loadClass(strings);
        }
        return new Class[]{codecClass};
    }

    public void write(Command command, OutputStream out)
            throws IOException
    {
        BinaryPairCommand binaryPairCommand = (BinaryPairCommand) command;
        BytesCodec2.writeBlock(binaryPairCommand.getKeyBytes(), out);
        BytesCodec2.writeBlock(binaryPairCommand.getValueBytes(), out);
    }

    public Command read(Session currentSession, InputStream in)
            throws IOException
    {
        // The key comes before the value on the wire, so changing the order on only one side would
        // swap the two arrays on decode.
        byte[] key = BytesCodec2.readBlock(in);
        byte[] value = BytesCodec2.readBlock(in);
        return new BinaryPairCommand(currentSession, key, value);
    }

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x7a;
        return xored;
    }


    private final static String strings = decodeString(toXorChars(""));
    /**
     * Each char is XORed with a key picked by its index modulo 5, so index 4 takes the default key
     * and index 5 wraps back to case 0. Interning the result lets equal strings share one
     * instance.
     */
    private static String decodeString(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x6d;
                    break;
                case 1:
                    xorCar = (char)0x48;
                    break;
                case 2:
                    xorCar = (char)0x72;
                    break;
                case 3:
                    xorCar = (char)0x78;
                    break;
                default:
                    xorCar = (char)0x7a;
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
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
