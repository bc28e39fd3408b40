/*
 * Prepares a session for reads and acknowledges each incoming ByteArrayCommand. handle binds this
 * instance in the session under a class resolved by name and cached in type. It then registers
 * FileDataCodec and LongIntMessageCodec. onByteArrayCommand replies with a SizedCommand that
 * reuses the incoming id and carries the value 8, then marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

public class ReadHandler extends AbstractFileEventHandler implements ConnectionHandler2 {

    public ReadHandler()
    {
    }

    public void handle(RequestEvent event)
    {
        Session session = event.getSession();
        session.bind(type != null ? type : (type = loadClass(strings)), this);
        // Binding comes before codec registration.
        registerCodecs(session, handlerTypes);
    }

    public void onByteArrayCommand(ByteArrayCommand event)
    {
        // The reply goes out before setHandled; if send throws, the event stays unmarked.
        sendStatus(event.getSession(), event.getId());
        event.setHandled();
    }

    protected void sendStatus(Session session, long uint)
    {
        // The value 8 is fixed here; a subclass can change the reply by overriding this protected
        // method.
        SizedCommand cmd = new SizedCommand(session, uint, 8);
        cmd.send();
    }

    private static final String strings = decode("");
    /**
     * FileDataCodec reads type-102 frames into ByteArrayCommand, the type that onByteArrayCommand
     * accepts. This static array is shared across all sessions.
     */
    private static final ServiceStopAction handlerTypes[] = {new FileDataCodec(), new LongIntMessageCodec()};
    static Class type;

    static Class loadClass(String s)
    {
        Class obj;
        try
        {
            obj = Class.forName(s);
        }
        catch(ClassNotFoundException cnfe)
        {
            // The error keeps the original ClassNotFoundException as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cnfe);
        }
        return obj;
    }

    private static char[] toCharArray(String s)
    {
        return toCharArray(s.toCharArray());
    }

    private static char[] toCharArray(char chars[])
    {
        // The char literal is code 9, the same value as the last key below.
        if(chars.length == 1)
            chars[0] ^= '\t';
        return chars;
    }

    /**
     * The keys cycle by index mod 5 through 89, 73, 84, 119 and 9.
     */
    private static String decode(char chars[])
    {
        for(int u = 0; chars.length > u; u++)
        {
            int u3 = u % 5;
            char c = chars[u];
            char new_c;
            switch(u3)
            {
            case 0:
                new_c = (char)(c ^ 89);
                break;

            case 1:
                new_c = (char)(c ^ 73);
                break;

            case 2:
                new_c = (char)(c ^ 84);
                break;

            case 3:
                new_c = (char)(c ^ 119);
                break;

            default:
                new_c = (char)(c ^ 9);
                break;
            }
            chars[u] = new_c;
        }

        return (new String(chars)).intern();
    }

    private static String decode(String s)
    {
        return decode(toCharArray(s));
    }
}
