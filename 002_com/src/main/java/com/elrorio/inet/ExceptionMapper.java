/*
 * Turns a reply that does not fit a request into a ProtocolException. buildError compares the
 * exact runtime class of the reply with a class loaded once by name. A reply of that class is
 * treated as a LocalizedMessage and passed with its text to ErrorFactory, and any other reply
 * becomes a SourceTargetException holding both messages.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.Message;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.SourceTargetException;

/**
 * Creates an exception by mapping an inappropriate response.
 */
public class ExceptionMapper extends StatusQuery {

    /**
     * Filled by loadClass on the first buildError call and reused afterwards.
     */
    static Class exceptionClass;

    private static final String strings;

    static {
        String x = "";

        strings = decodeString(decodeChars(x));
    }

    protected ProtocolException buildError(Message source, Message target) {
        // equals on Class means a subclass of the loaded class does not match and takes the
        // SourceTargetException path.
        if (!target.getClass().equals(exceptionClass == null
                ? (exceptionClass = loadClass(strings))
                : exceptionClass))
            return new SourceTargetException(source, target);
        // The cast holds only if the loaded class is LocalizedMessage or a subtype of it;
        // otherwise a ClassCastException is thrown here.
        LocalizedMessage msg = (LocalizedMessage) target;
        return ErrorFactory.fromResponse(msg, msg.getMessage());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed before decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 0x7d;
        }
        return s_;
    }

    /**
     * XORs each char in place by position modulo 5 and interns the result.
     */
    private static String decodeString(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char ch = s[i];
            int t = 0x7d;
            switch (i % 5) {
                case 0:
                    t = 0x61;
                    break;
                case 1:
                    t = 0x7e;
                    break;
                case 2:
                    t = 0x6c;
                    break;
                case 3:
                    t = 0x3e;
                    break;
            }
            s[i] = (char) (ch ^ t);
        }
        return new String(s).intern();
    }

}
