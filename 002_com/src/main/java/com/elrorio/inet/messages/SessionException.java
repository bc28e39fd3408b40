/*
 * Reports a failure tied to a session, building its message from two stored text pieces placed
 * around the session's id and keeping the session for getSession.
 */
package com.elrorio.inet.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.ServiceFailure;

/**
 * Thrown to indicates an error condition occurred in a session.
 * 
 * @see Session
 */
public class SessionException extends ServiceFailure {

    /**
     * Transient, so it is not serialized, and getSession returns null on a deserialized copy.
     */
    private transient Session session;

    /**
     * Creates an exception.
     */
    public SessionException(Session session) {
        // A null session fails here with a NullPointerException.
        super(literals[0] + session.getId() + literals[1]);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] = (char) (chars[0] ^ 88);
        return chars;
    }

    /**
     * Applies five XOR keys in turn, chosen by index modulo 5, in place, and interns the resulting
     * string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91; // '['
                    break;
                case 1:
                    key = 124; // '|'
                    break;
                case 2:
                    key = 27; // '\033'
                    break;
                case 3:
                    key = 72; // 'H'
                    break;
                default:
                    key = 88; // 'X'
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] literals = {
            xorDecode(toKeyChars("")), xorDecode(toKeyChars("")) };
}
