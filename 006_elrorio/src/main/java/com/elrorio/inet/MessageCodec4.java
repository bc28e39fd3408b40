/*
 * Codec for protocol type 82. getClasses returns one class that is loaded by name on first use and
 * cached in messageClass. write only asserts that the command is exactly that class and writes no
 * bytes. read ignores the stream and returns a new PlainMessage bound to the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec4
    implements ProtocolCodecType {
    public MessageCodec4()
    {
    }

    public int getTypeId()
    {
        return 82;
    }

    public Class[] getClasses()
    {
        return (new Class[] {
            messageClass != null ? messageClass : (messageClass = loadClass(encodedStrings[0]))
        });
    }

    public void write(Command message, OutputStream out)
        throws IOException
    {
        // Uses exact class equality, so a subclass fails the assertion.
        Assert.areEqual(message.getClass(), messageClass != null ? messageClass : (messageClass = loadClass(encodedStrings[0])), encodedStrings[1]);
    }

    public Command read(Session binding, InputStream in)
        throws IOException
    {
        // Reads nothing from in.
        return new PlainMessage(binding);
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError that keeps the
     * cause.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0x65;
                case 1 -> 0x2c;
                case 2 -> 0x49;
                case 3 -> 0x67;
                case 4 -> 0x35;
                default -> 0x35;
            };
        }
        return new String(input).intern();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x35;
        return chars;
    }

    static Class messageClass = null;
    private static final String encodedStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };
}
