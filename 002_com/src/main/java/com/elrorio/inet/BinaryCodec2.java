/*
 * Codec for SessionEvent commands that carry nothing beyond their type token. writeBody first
 * checks that the command's class is exactly the class from getImplClass, then writes only the
 * type token. read reads one token and builds a SessionEvent for the session when the token
 * matches getType, ignoring case, and returns null otherwise. isEnabled always returns true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryCodec2
    implements Codec2
{

    public BinaryCodec2()
    {
    }

    public String getType()
    {
        return strings[3];
    }

    public Class getImplClass()
    {
        // The first call loads the class by name and stores it in SessionEvent's static field;
        // later calls reuse that stored value.
        return SessionEvent.registeredClass != null ? SessionEvent.registeredClass : (SessionEvent.registeredClass = SessionEvent.loadClass(strings[4]));
    }

    public String getTag()
    {
        return strings[2];
    }

    public boolean isEnabled()
    {
        return true;
    }

    public void writeBody(Command command, OutputStream outputstream)
        throws IOException
    {
        // The check compares classes exactly, so a subclass of the implementation class fails the
        // assertion before anything is written.
        Assert.areEqual(command.getClass(), getImplClass(), strings[1]);
        MessageIO.writeToken(getType(), strings[0], false, false, outputstream);
    }

    public Command read(Session session, InputStream inputstream)
        throws IOException
    {
        // A token that differs from the type gives null rather than an exception, and the stream
        // has already moved past that token.
        String s = MessageIO.readToken(inputstream, false, strings[0]);
        if(!s.equalsIgnoreCase(getType()))
            return null;
        else
            return new SessionEvent(session);
    }

    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x36);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values chosen by index mod 5, then interned so
     * equal results share one instance.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 79 : i == 1 ? 106 : i == 2 ? 33 : i == 3 ? 71 : 54;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
