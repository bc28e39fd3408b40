/*
 * Typed static accessors that store and read three per-session values through the Session option
 * map, each under its own private key. The keys are built once when the class loads by passing a
 * literal through both bs overloads. Every getter casts the stored object back, so a value stored
 * under the same key with another type makes the getter throw ClassCastException.
 */
package com.elrorio.inet;

public class BaseOptions
{

    /**
     * Key for the listener identification, assigned in the static block at the end of the class
     * rather than inline.
     */
    private static final String listenerOption;
    private static final String handlerOption;
    private static final String nameOption = bs(bs(""));

    /**
     * Returns whatever setListener last stored for this session, or whatever the session yields
     * for a key that was never set.
     */
    public static IdentificationString getListener(Session session)
    {
        return (IdentificationString)session.getOption(listenerOption);
    }

    public static void setListener(Session session, IdentificationString protocolversion)
    {
        session.setOption(listenerOption, protocolversion);
    }

    public static IdentificationString getHandler(Session session)
    {
        return (IdentificationString)session.getOption(handlerOption);
    }

    public static void setHandler(Session session, IdentificationString protocolversion)
    {
        session.setOption(handlerOption, protocolversion);
    }

    public static String getName(Session session)
    {
        return (String)session.getOption(nameOption);
    }

    public static void setName(Session session, String s)
    {
        session.setOption(nameOption, s);
    }

    protected BaseOptions()
    {
    }

    /**
     * XORs the character only when the input is exactly one character long; any other input is
     * returned as its chars unchanged for the array overload to process.
     */
    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x63);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String bs(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 0x7b;
                break;
            case 1:
                key = 0x2c;
                break;
            case 2:
                key = 0x20;
                break;
            case 3:
                key = 0x50;
                break;
            default:
                key = 0x63;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * Runs after nameOption's inline initializer, since static initializers execute in text order;
     * all three keys are interned strings.
     */
    static 
    {
        handlerOption = bs(bs(""));
        listenerOption = bs(bs(""));
    }
}
