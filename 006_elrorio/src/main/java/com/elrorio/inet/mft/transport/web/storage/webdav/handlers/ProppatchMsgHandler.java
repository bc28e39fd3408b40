/*
 * Registers this handler on a session and answers each ProppatchMsg it receives with HTTP 501 Not
 * Implemented, then marks the message handled. The registration looks up a class by name once and
 * caches it in a static field. The names it uses come from a string table that is built when the
 * class initializes.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;

import javax.servlet.http.HttpServletResponse;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {

    /**
     * Starts as null and is filled by the first call to handle(RequestEvent), then reused.
     */
    static Class proppatchMsgClass;
    private static final String[] strings;

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        // The first ternary loads the class named by strings[0] and caches it, so the bind call on
        // the next line reuses the same Class object.
        session.setOption(strings[1], (proppatchMsgClass == null ? (proppatchMsgClass = classForName(strings[0])) : proppatchMsgClass));
        session.bind((proppatchMsgClass == null ? (proppatchMsgClass = classForName(strings[0])) : proppatchMsgClass), this);
    }

    public void handle(ProppatchMsg proppatchMsg) {
        // The property changes are never applied; every request gets 501.
        sendError(proppatchMsg.getResponse(), HttpServletResponse.SC_NOT_IMPLEMENTED);
        proppatchMsg.setHandled();
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, keeping the original as its
            // cause, so callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] stringToChars(String s) {
        // Only a one-character input gets this extra XOR before the per-position pass in
        // decryptString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        // The key cycles over five values by position: for example, index 7 gives 7 % 5 = 2, so
        // key 17.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Built once at class initialization, and the handlers read it by fixed index, so the
        // order of the entries matters.
        strings = (new String[] {
            decryptString(stringToChars("")), decryptString(stringToChars(""))
        });
    }

}
