/*
 * Command with no parameters. It reports a fixed name and an empty parameter text, and accept
 * sends it to a SimpleCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleCommand
    extends Command
{

    public SimpleCommand(Session session)
    {
        super(session);
    }

    public String getName()
    {
        // The name is computed once when the class is loaded and shared by all instances.
        return name;
    }

    public String getParametersString()
    {
        return "";
    }

    /**
     * The cast throws ClassCastException unless the handler is a SimpleCommandHandler.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((SimpleCommandHandler)eventhandler).handle(this);
    }

    private static final String name = decryptString(decryptChars(""));

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause, so callers deal with no checked exception.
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
        	ac[0] = (char)(ac[0] ^ 0x35);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values picked by index mod 5, then interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 66 : i == 1 ? 21 : i == 2 ? 84 : i == 3 ? 98 : 53;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
