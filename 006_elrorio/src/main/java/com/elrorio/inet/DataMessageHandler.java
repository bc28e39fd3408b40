/*
 * Session handler that binds itself as the visitor for a class loaded by name, registers two
 * codecs on the session, and answers each HexDataMessage with a SizedCommand. The reply carries
 * the incoming request id, and the message is then marked handled. The visitor class is cached in
 * a static field after its first load, and the codec array is shared by every instance.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class DataMessageHandler extends AccountBinding implements DataVisitor2, ConnectionHandler2 {


    public void handle(RequestEvent event) {
        Session session = event.getSession();

        // The visitor class is loaded on the first handle call and reused afterwards.
        session.bind(visitorClass == null ? (visitorClass = loadClass(VISITOR_CLASS_NAME)) : visitorClass, this);

        // The same two codec instances are registered on every session this handler serves.
        registerAll(session, codecs);
    }

    public void visit(HexDataMessage message) {
        Session session = message.getSession();
        // The reply echoes the incoming request id, and the message is marked handled only after
        // the reply has been sent.
        sendResponse(session, message.getRequestId());
        message.setHandled();
    }

    protected void sendResponse(Session session, long value) {
        // The reply is a new SizedCommand holding the given value and the fixed number 8, sent at
        // once.
        new SizedCommand(session, value, 8).send();
    }

    private static final ProtocolCodecType[] codecs = new ProtocolCodecType[]{new DataMessageCodec3(),
        new LongIntMessageCodec()};

    /**
     * Missing classes surface as NoClassDefFoundError, with the lookup exception kept as the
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
            array[0] = (char) (array[0] ^ 2);
        }
        return array;
    }

    /**
     * Applies a five-key XOR cycle over the characters by index and interns the string.
     */
    private static final String decode(char[] array) {
        for (int len = array.length, i = 0; len > i; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0:
                    array[i] = (char) (c ^ 86);
                    break;
                case 1:
                    array[i] = (char) (c ^ 17);
                    break;
                case 2:
                    array[i] = (char) (c ^ 104);
                    break;
                case 3:
                    array[i] = (char) (c ^ '|');
                    break;
                default:
                    array[i] = (char) (c ^ 2);
                    break;
            }
        }
        return new String(array).intern();
    }

}
