/*
 * A substitution handler whose lookup hands back each variable name unchanged, and which accepts
 * only events whose class is exactly the one named by its decoded encodedName. That class is
 * resolved with Class.forName on first use by either matchesClass or getHandlerClass and cached in
 * the static handlerClass, so both methods see the same Class object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

public class ClassResolvingHandler extends AbstractSubstitutionHandler {
    private static final String encodedName = decodeString(decodeChars(""));
    static Class handlerClass;

    public ClassResolvingHandler(EventContext eventContext) {
        super(eventContext);
    }

    protected Object lookup(String varName) {
        // No resolution takes place; the input name itself is the result, including null.
        return varName;
    }

    protected boolean matchesClass(Class eventClass) {
        // Uses reference equality, so a subclass of the resolved class does not match.
        return eventClass == (handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass);
    }

    public Class getHandlerClass() {
        return handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass;
    }

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            // Turns the checked failure into an unchecked error that keeps the original as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = (s).toCharArray();
        if (chars.length == 1) {
            // Applied only when the input has exactly one character; for other lengths the array
            // passes through unchanged.
            chars[0] ^= 119;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] decoded = chars;
        for (int index = 0; length > index; index++) {
            char[] target = decoded;
            int position = index;
            char current = target[position];
            int key;
            // At index 4, 4 % 5 = 4 falls to the default branch and uses 119.
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 119;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }

}
