/*
 * Attaches this handler to a session and answers item-list commands. handle(RequestEvent) binds
 * this object to the session under a class loaded by name on first use, then registers both
 * codecs. handle(ItemListCommand) sends a SizedCommand with third argument 8 for the command's
 * request id, then marks the command handled.
 */
package com.elrorio.inet;


public class ProtocolStartHandler extends AccountBinding implements ItemListCommandHandler, ConnectionHandler2 {
    /**
     * One static array shared by every instance and session, registered in this order on each
     * handle call.
     */
    private static final ProtocolCodecType[] handlers = {new EntryArrayCodec(), new LongIntMessageCodec()};
    static Class handlerClass;
    private static final String classNameKey = xorDecode(toXorChars(""));

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(handlerClass == null ? (handlerClass = loadClass(classNameKey)) : handlerClass, this);
        registerAll(session, handlers);
    }

    public void handle(ItemListCommand command) {
        sendRequest(command.getSession(), command.getRequestId());
        // The command is marked handled only after sendRequest returns; if sending throws, it
        // stays unhandled.
        command.setHandled();
    }

    protected void sendRequest(Session session, long ccn) {
        new SizedCommand(session, ccn, 8).send();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked NoClassDefFoundError carrying the original
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 47);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length;
        for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i] ^ "F- G/".charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
