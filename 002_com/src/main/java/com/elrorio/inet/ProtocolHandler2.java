/*
 * Event handler that, on a RequestEvent, binds itself to the session under a class loaded by name
 * and registers two fixed codecs. It answers each FileSetCommand by sending a SizedCommand that
 * carries the command's id and the value 8, then marks the command handled. The codec instances
 * are static, so every session registered through this class shares the same two objects.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

public class ProtocolHandler2 extends AbstractFileEventHandler implements CommandVisitor3, ConnectionHandler2 {

    /**
     * Created once at class load and handed to every session in handle(RequestEvent).
     */
    private static final ServiceStopAction handlers[] = {
        new ArrayRecordCodec(), new LongIntMessageCodec()
    };
    static Class targetClass;
    private static final String strings = bs(bs(""));

    public ProtocolHandler2()
    {
    }

    public void handle(RequestEvent messageevent)
    {
        Session session = messageevent.getSession();
        // The handler is bound to the session before the codecs are registered.
        session.bind(targetClass != null ? targetClass : (targetClass = loadClass(strings)), this);
        registerCodecs(session, handlers);
    }

    public void handle(FileSetCommand filesetcommand)
    {
        // The reply reuses the incoming id. setHandled runs only after the send returns, so if
        // sending throws, the command stays unhandled.
        sendRequest(filesetcommand.getSession(), filesetcommand.getId());
        filesetcommand.setHandled();
    }

    protected void sendRequest(Session session, long l)
    {
        (new SizedCommand(session, l, 8)).send();
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause.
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

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x7f);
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
                key = 0x16;
                break;
            case 1:
                key = 0x21;
                break;
            case 2:
                key = 0x76;
                break;
            case 3:
                key = 0x08;
                break;
            default:
                key = 0x7f;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
