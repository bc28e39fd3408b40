/*
 * Serves session requests by binding this handler to a class loaded by name and registering the
 * error and range codecs on the session. Replies go out as TwoPartPacket responses whose numeric
 * code separates success (0), a HandleException (3) and any other throwable (4). The class lookup
 * runs once and is cached in eventClass, and all texts come from the strings table built when the
 * class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorReportingHandler extends MakeDirectoryHandler implements ConnectionHandler2 {

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * One shared array, handed to registerCodecs for every session.
     */
    private static final MessageCodec7[] codecs = new MessageCodec7[] {new ErrorMessageCodec(), new RangeMessageCodec()};


    static Class eventClass;

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        // The first call resolves strings[3] to a class and caches it. A missing class surfaces as
        // NoClassDefFoundError.
        session.bind((eventClass == null)? (eventClass = loadClassByName(strings[3])) : eventClass, this);
        registerCodecs(session, codecs);
    }

    protected void sendSuccess(Session session, long reqId) {
        TwoPartPacket response = new TwoPartPacket(session, reqId, 0, "", "");
        response.send();
    }

    /**
     * instanceof also matches subclasses of HandleException, which get code 3 with strings[2].
     * Every other throwable, including unchecked ones, gets code 4 with strings[0]. Both replies
     * use strings[1] as the second text.
     */
    protected void sendFailure(Session session, long reqId, Throwable er) {
        TwoPartPacket response;
        if (er instanceof HandleException) {
            response = new TwoPartPacket(session, reqId, 3, strings[2], strings[1]);
        } else {
            response = new TwoPartPacket(session, reqId, 4, strings[0], strings[1]);
        }
        response.send();
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original exception as its cause, so the inline lookups need no throws clause.
     */
    static Class loadClassByName(String name) {
        Class result;
        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError er = new NoClassDefFoundError();
            throw (NoClassDefFoundError)er.initCause(ex);
        }
        return result;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= (char) 0x7a;
        return chars;
    }

    /**
     * XORs each character with getKey of its index mod 5, then interns the resulting string.
     */
    private static String decode(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++)
            chars[i] = (char) (chars[i] ^ getKey(i));
        return new String(chars).intern();
    }

    private static int getKey(int i) {
        switch(i % 5) {
            case 0: return 0x37;
            case 1: return 0x11;
            case 2: return 0x50;
            case 3: return 0x5c;
            default: return 0x7a;
        }
    }
}
