/*
 * Converts OK messages to and from their wire form under type code 3. Writing only checks the
 * message class and adds no payload; reading builds an OkMsg from the session and id without
 * touching the stream. The message class is looked up by name on first use and cached in a static
 * field shared by all instances.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMsgAssembler
    implements ManagerMsgAssembler
{

    static Class okMsgClass;
    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    public OkMsgAssembler()
    {
    }

    public int getMessageType()
    {
        // Type byte written after the length header; a reader uses it to pick this assembler.
        return 3;
    }

    public Class getMessageClass()
    {
        // Not synchronized: racing first calls may each run loadClass and store the result of the
        // same lookup.
        if(okMsgClass == null)
            okMsgClass = loadClass(strings[0]);
        return okMsgClass;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
    {
        // Writes nothing, so the body is just the type byte and the id.
        Assert.areEqual(getMessageClass(), managermsg.getClass(), strings[1]);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputstream)
        throws IOException
    {
        // The stream is ignored because an OK message has no payload.
        return new OkMsg(session, id);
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
            chars[0] ^= '~';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "\024UUR~".charAt(i % 5);

        return (new String(chars)).intern();
    }

}
