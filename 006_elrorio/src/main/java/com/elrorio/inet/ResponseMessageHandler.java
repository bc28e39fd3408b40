/*
 * Session handler that binds itself as the visitor for a class loaded by name, registers one codec
 * on the session, and answers each SizedCommand with a new SizedCommand carrying the same request
 * id. The incoming command is marked handled after the reply is sent. The visitor class is cached
 * in a static field after its first load, and the codec array is shared by every instance.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class ResponseMessageHandler extends AccountBinding implements SizedCommandVisitor, ConnectionHandler2 {

    public void handle(RequestEvent event) {
        Session session = event.getSession();

        // The visitor class is resolved once on the first handle call and then reused.
        session.bind(visitorClass == null ? (visitorClass = loadClass(VISITOR_CLASS_NAME)) : visitorClass, this);

        registerAll(session, codecs);
    }

    public void visit(SizedCommand command) {
        Session session = command.getSession();
        // The reply is itself a SizedCommand that echoes the incoming request id.
        sendResponse(session, command.getRequestId());
        command.setHandled();
    }

    protected void sendResponse(Session session, long value) {
        // The reply holds the given value and the fixed number 8, and is sent as soon as it is
        // built.
        new SizedCommand(session, value, 8).send();
    }

    private static final ProtocolCodecType[] codecs = new ProtocolCodecType[]{new LongIntMessageCodec()};

    /**
     * A failed lookup becomes NoClassDefFoundError, with the ClassNotFoundException kept as its
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class visitorClass;
    private static final String VISITOR_CLASS_NAME = decode(toXorChars(""));

    // decodes an obfuscated string constant
    private static final char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 48);
        }
        return array;
    }

    /**
     * XORs the characters with five cycling keys chosen by index modulo 5, then interns the
     * result.
     */
    private static final String decode(char[] array) {
        for (int len = array.length, i = 0; len > i; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0:
                    array[i] = (char) (c ^ 'z');
                    break;
                case 1:
                    array[i] = (char) (c ^ '?');
                    break;
                case 2:
                    array[i] = (char) (c ^ 'z');
                    break;
                case 3:
                    array[i] = (char) (c ^ 'B');
                    break;
                default:
                    array[i] = (char) (c ^ '0');
                    break;
            }
        }
        return new String(array).intern();
    }

}
