/*
 * On each request, binds itself to one event class on the request's session and registers two
 * codecs there. After that it answers each key-value message: keyValueReceived takes the request
 * id, sends a DataTransferMessage with code 8 through sendClose, and marks the message handled.
 * Subclasses can override sendClose to change that reply.
 */
package com.elrorio.inet;


public class SessionCloseHandler extends AccountBinding implements ViewFlags, ConnectionHandler2 {

    /**
     * Resolved on the first handle call and then reused for every session.
     */
    static Class eventClass;

    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * Codec instances shared by every session that this handler prepares.
     */
    private static final ProtocolCodecType[] handlers = {
            new ByteArrayMessageCodec2(),
            new LongIntMessageCodec()
    };

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(eventClass == null ? (eventClass = classForName(STRINGS[0])) : eventClass, this);
        registerAll(session, handlers);
    }

    public void keyValueReceived(KeyValueMessage keyValueMessage) {
        Session session = keyValueMessage.getSession();
        long id = keyValueMessage.getRequestId();

        sendClose(session, id);

        // Set only after sendClose returns; if sending throws, the message stays unhandled.
        keyValueMessage.setHandled();
    }

    protected void sendClose(Session session, long id) {
        new DataTransferMessage(session, id, 8, STRINGS[2], STRINGS[1]).send();
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 4 uses the default
        // key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
