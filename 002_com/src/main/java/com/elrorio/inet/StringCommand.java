/*
 * Command that carries one string value, checked by Assert.isValidString when it is built. The
 * parameter text is a fixed label followed by the value, and accept sends the command to an
 * EventBindingRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand
    extends Command
{

    public StringCommand(Session session, String s)
    {
        super(session);
        // The assertion runs before the field is set, so a value it rejects never reaches a
        // command.
        Assert.isValidString(s);
        value = s;
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // The value is appended as it is, with no escaping.
        return (new StringBuffer()).append(strings[1]).append(value).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler is an EventBindingRequest.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((EventBindingRequest)eventhandler).handle(this);
    }

    private final String value;

    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    /**
     * A missing class becomes NoClassDefFoundError, with the ClassNotFoundException kept as its
     * cause.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    static Class cachedClass;

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0xf);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values chosen by index mod 5, then interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 126 : i == 1 ? 66 : i == 2 ? 69 : i == 3 ? 7 : 15;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
