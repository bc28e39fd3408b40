/*
 * Command that carries a non-null HostPort target. Its parameter text is built from that target
 * through HostPortCodec.format, and accept sends it to an ObjectCommandHandler. It also has a
 * static class-loading helper that other code in the package can call.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ObjectCommand
    extends Command
{

    public ObjectCommand(Session session, HostPort hostport)
    {
        super(session);
        // Rejects a null target, so getTarget and getParametersString can always use it.
        Assert.notNull(hostport);
        target = hostport;
    }

    public HostPort getTarget()
    {
        return target;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // The target is formatted again on every call; no formatted text is kept.
        return (new StringBuffer()).append(strings[1]).append(HostPortCodec.format(target)).toString();
    }

    /**
     * The cast throws ClassCastException for a handler of any other type.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((ObjectCommandHandler)eventhandler).handle(this);
    }

    private final HostPort target;

    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    /**
     * A missing class is reported as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause, so callers need not catch a checked exception.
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
        	ac[0] = (char)(ac[0] ^ 0x26);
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
        	int i1 = i == 0 ? 85 : i == 1 ? 122 : i == 2 ? 37 : i == 3 ? 108 : 38;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
