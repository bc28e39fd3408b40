/*
 * RenameHandler subclass that, on a MessageEvent, binds itself to the session under a class loaded
 * by name and registers two shared codecs. It replies with TwoPartPacket commands: sendAck sends
 * code 0 with two empty strings. sendError sends code 3 for a SecurityException and 4 for any
 * other Throwable, each with a decoded message and the shared string strings[1].
 */
package com.elrorio.inet;

public class StatusProtocolHandler extends RenameHandler
{

    /**
     * Built once at class load, so every session bound by this handler gets the same codec
     * instances.
     */
    private static final ServiceStopAction handlers[] = {
        new StatusRecordCodec(), new RangeMessageCodec()
    };
    static Class targetClass;
    private static final String strings[] = {
        bs(bs("")), bs(bs("")), bs(bs("")), bs(bs(""))
    };

    public StatusProtocolHandler()
    {
    }

    public void handle(MessageEvent messageevent)
    {
        Session session = messageevent.getSession();
        // Binding comes before codec registration, as in the handler's other setup.
        session.bind(targetClass != null ? targetClass : (targetClass = loadClass(strings[0])), this);
        registerCodecs(session, handlers);
    }

    /**
     * The id l is passed through unchanged, so the ack carries the same id the caller supplied.
     */
    protected void sendAck(Session session, long l)
    {
        (new TwoPartPacket(session, l, 0, "", "")).send();
    }

    protected void sendError(Session session, long l, Throwable throwable)
    {
        // Subclasses of SecurityException also get code 3. Only fixed strings are sent, never the
        // throwable's own message.
        if(throwable instanceof SecurityException)
        {
            (new TwoPartPacket(session, l, 3, strings[3], strings[1])).send();
        } else
        {
            (new TwoPartPacket(session, l, 4, strings[2], strings[1])).send();
        }
    }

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

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x1b);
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
                key = 0x58;
                break;
            case 1:
                key = 0x0d;
                break;
            case 2:
                key = 0x3d;
                break;
            case 3:
                key = 0x75;
                break;
            default:
                key = 0x1b;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
