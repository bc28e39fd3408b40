/*
 * Defines a session command carrying a timeout that must not be negative. accept passes the
 * command to an AbstractWorkflowFactory. Its name, parameter label and assertion message come from
 * a string table built at class load through toXorChars and xorToString.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Timeout request command. Contains a non-negative timeout value.
 */
public final class TimeoutRequest extends Command {
    public TimeoutRequest(Session session, long timeout) {
        super(session);
        // Zero is accepted. A negative value fails the assertion with message strings[2].
        Assert.greaterOrEqual(timeout, 0l, strings[2]);
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getName() {
        return strings[1];
    }

    /**
     * Only an AbstractWorkflowFactory may be passed; any other handler throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AbstractWorkflowFactory)handler).handle(this);
    }

    public String getParametersString() {
        // Example: a timeout of 30 gives strings[0] followed by "30".
        return new StringBuffer().append(strings[0]).append(timeout).toString();    }

    private final long timeout;
    static Class handlerClassRef;
    private static final String[] strings;

    static {

        // Index use: 0 is the parameters label, 1 is the name, and 2 is the assertion message.
        String[] temp = new String[3];
        temp[0] = xorToString(toXorChars(""));
        temp[1] = xorToString(toXorChars(""));
        temp[2] = xorToString(toXorChars(""));
        strings = temp;

    }
    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String input) {
        // For a one-character input, 0x5f is applied here and 0x1b at index 0 in xorToString.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }
    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        // Changes the argument array in place and interns the result.
        char[] copy = chars;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // Example: index 2 and index 4 both get key 0x5f, from case 2 and from the default.
            switch (i % 5) {
                default: key = 0x5f; break;
                case 3: key = 0x6e; break;
                case 1: key = 0x6b; break;
                case 2: key = 0x5f; break;
                case 0: key = 0x1b; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError, with the original exception kept
     * as its cause.
     */
    static Class loadClass(String className) {
		Class result = null;
		try {
		    result = Class.forName(className);
		} catch (ClassNotFoundException e) {
		    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
		return result;
    }

}
