/*
 * A command whose value is the upper-cased form of the text it is given, checked first with
 * Assert.isValidString. getName returns a fixed name and getParametersString prefixes the value
 * with a fixed label. accept casts the handler to ProtocolHandler. loadClass turns a missing class
 * into NoClassDefFoundError, keeping the original exception as its cause.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseStringRequest extends Command
{

    public static final String PREFIX = "";
    public static final String SUFFIX = "";
    private final String value;
    static Class cachedClass;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public UpperCaseStringRequest(Session session, String text)
    {
        super(session);
        // The text is checked before any conversion, so input that fails the check never reaches
        // toUpperCase.
        Assert.isValidString(text);
        // toUpperCase() uses the default locale, so the stored value can differ between machines;
        // under a Turkish locale, for example, "i" becomes a dotted capital I.
        value = text.toUpperCase();
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        return (new StringBuffer()).append(strings[0]).append(value).toString();
    }

    protected void accept(EventHandler handler)
    {
        ((ProtocolHandler)handler).handle(this);
    }

    static Class loadClass(String classname)
    {
        try
        {
            return Class.forName(classname);
        }
        catch(ClassNotFoundException x)
        {
            // The ClassNotFoundException is kept as the cause of the thrown Error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x39;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by index modulo 5 and returns the
     * interned string.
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
                        c ^= 0x32;
                        break;
                    case 1:
                        c ^= 0x14;
                        break;
                    case 2:
                        c ^= 0x5a;
                        break;
                    case 3:
                        c ^= 0x27;
                        break;
                    default:
                        c ^= 0x39;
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
