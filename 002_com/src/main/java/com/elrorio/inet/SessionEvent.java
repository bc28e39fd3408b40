/*
 * A command for a session that carries no arguments. It is delivered to Handler implementations
 * through onSessionEvent. Its name is the fixed constant s, and its parameter string is always
 * empty.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public class SessionEvent extends Command {

    /** Receives the session event (FTP data-connection handlers). */
    public interface Handler extends EventHandler {
        void onSessionEvent(SessionEvent event);
    }

    /**
     * Package-visible slot for caching a Class found through lookupClass.
     */
    static Class handlerClass;

    public SessionEvent(Session session) {
        super(session);
    }

    public String getName() {
        return s;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The listener must implement Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler listener) {
        ((Handler) listener).onSessionEvent(this);
    }

    /**
     * Converts ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
     * cause.
     */
    static Class lookupClass(String s) {
        Class result;
        try {
            result = Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(
                e);
        }
        return result;
    }

    /**
     * XORs each char in place with one of five masks selected by index mod 5 and returns the
     * interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = 'E';
                    break;

                case 1: // '\001'
                    mask = 'x';
                    break;

                case 2: // '\002'
                    mask = ':';
                    break;

                case 3: // '\003'
                    mask = 'v';
                    break;

                default:
                    mask = '^';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : '^';
        return chars;
    }

    /**
     * The event name returned by getName, resolved once at class initialization.
     */
    private static final String s = decode(toChars(""));

}
