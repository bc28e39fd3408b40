/*
 * Converts password messages to and from their wire form under type code 2. The payload is the
 * password string, written by BytesCodec2.writeString and read by BytesCodec2.readString with the
 * same strings[0] argument, so both directions must keep that argument in step. Reading starts
 * after the type and id that MessageChannel has already consumed. The message class is looked up
 * by name on first use and cached in a static field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordMsgAssembler
    implements ManagerMsgAssembler
{

    static Class passwordMsgClass;
    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    public PasswordMsgAssembler()
    {
    }

    public int getMessageType()
    {
        // Type byte written after the length header; a reader uses it to pick this assembler.
        return 2;
    }

    public Class getMessageClass()
    {
        // Not synchronized: racing first calls may each run loadClass and store the result of the
        // same lookup.
        if(passwordMsgClass == null)
            passwordMsgClass = loadClass(strings[1]);
        return passwordMsgClass;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
    {
        // No class assertion runs here, unlike the hello and OK assemblers; a message of another
        // class fails at this cast with ClassCastException.
        BytesCodec2.writeString(((PasswordMsg)managermsg).getPassword(), strings[0], outputstream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputstream)
        throws IOException
    {
        // Reads from where the channel left the stream, just after the id; the constructor then
        // rejects a null result.
        String password = BytesCodec2.readString(inputstream, strings[0]);
        return new PasswordMsg(session, id, password);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Rethrows the checked exception as an unchecked error that keeps the original as its
            // cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '4';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "&_\003u4".charAt(i % 5);

        // Interned, so equal constants share one instance.
        return (new String(chars)).intern();
    }

}
