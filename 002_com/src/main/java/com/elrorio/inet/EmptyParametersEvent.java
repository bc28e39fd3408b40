/*
 * A session event with a fixed name and no parameters, dispatched to an EmptyEventHandler, whose
 * getParametersString always returns the empty string. loadClass resolves a class by name, turning
 * a missing class into NoClassDefFoundError and letting any other throwable through unwrapped.
 */
package com.elrorio.inet;

import com.elrorio.inet.reply.SessionEvent;
import com.elrorio.util.event.EventHandler;

public final class EmptyParametersEvent extends SessionEvent {
    private static final String name = decryptToString(decrypt(""));
    static Class cachedClass = null;

    public EmptyParametersEvent(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast means only an EmptyEventHandler can accept this event; other handler types get
     * ClassCastException.
     */
    protected void accept(EventHandler h) {
        ((EmptyEventHandler) h).handle(this);
    }

    /**
     * ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, which rethrow
     * passes on unchanged.
     */
    static Class loadClass(String cname) {
        try {
            try {
                return Class.forName(cname);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Only a one-character input is altered, XORed with 31.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 31;
        }
        return chars;
    }

    /**
     * XORs each character with keyValue(i % 5) in place, then interns the string.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 94;
            case 1:
                return 4;
            case 2:
                return 111;
            case 3:
                return 75;
            default:
                return 31;
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, leaves without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
