package com.elrorio.inet;

/**
 * @exclude
 */
public class ConnectionCloseHandler extends AbstractFileEventHandler implements CloseRequestListener {

    private final static ServiceStopAction[] handlers = new ServiceStopAction[]{
            new TimedDataCodec(), new LongIntMessageCodec()
    };

    static Class cachedClass;
    private final static String strings = xorDecode(toXorChars(""));


    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.bind(cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass, this);
        registerActions(session, handlers);
    }

    /*
     * Releases the binding found for the requested data, if any,
     * and answers with status 0.
     */
    public void processRequest(DataCommand2 event) {

        Session session = event.getSession();
        FileResolver resolver = new FileResolver(session, event.getData());
        BindingListener info = resolver.lookup().getListener();

        if (info != null) {
            info.unbind();
        }

        sendStatus(session, event.getCommandId());
        event.setHandled();
    }

    protected void sendStatus(Session session, long commandID) {
        new SizedCommand(session, commandID, 0).send();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("\n\u0001L21".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
