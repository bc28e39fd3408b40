/*
 * On each request, binds itself to one event class on the request's session and registers three
 * codecs. It also supplies sendSuccess and sendFailure replies as DataTransferMessages keyed by
 * request id: code 2 for success, 3 for a HandleException and 4 for any other failure. Each reply
 * carries a message string from the table and the shared STRINGS[2] entry.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

import com.elrorio.util.event.HandleException;

public class SessionInitHandler2 extends FileSizeHandler implements ConnectionHandler2 {

    /**
     * Resolved on the first handle call and then reused for every session.
     */
    static Class eventClass;

    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * Codec instances shared by every session that this handler prepares.
     */
    private static final ProtocolCodecType[] handlers = {
            new DataCodec(),
            new DataMessageCodec3(),
            new LongIntMessageCodec()
    };

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(eventClass == null ? (eventClass = classForName(STRINGS[0])) : eventClass, this);
        registerAll(session, handlers);
    }

    protected void sendSuccess(Session session, long id) {
        new DataTransferMessage(session, id, 2, STRINGS[4], STRINGS[2]).send();
    }

    protected void sendFailure(Session session, long id, Throwable e) {
        // Subclasses of HandleException also take this branch; anything else, including a null e,
        // gets code 4.
        if (e instanceof HandleException) {
            new DataTransferMessage(session, id, 3, STRINGS[1], STRINGS[2]).send();
        } else {
            new DataTransferMessage(session, id, 4, STRINGS[3], STRINGS[2]).send();
        }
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
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 2 uses the case 2
        // key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
