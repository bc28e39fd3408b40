/*
 * A workflow task that subscribes itself to an event class when it is built and unsubscribes in
 * destroy. Each account-disabled callback is passed on to the inherited onEvent. The event class
 * is found by name with Class.forName and kept in a static field, so later lookups reuse the same
 * Class object for both bind and unbind. The class name is built once, during class
 * initialization, by passing a string through toXorChars and then fromXorChars.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.util.event.Event;

public class AccountDisabledListener extends WorkflowTask implements com.elrorio.inet.mft.security.AccountDisabledListener {

    /**
     * Shared by the constructor and destroy. It stays null until the first successful lookup, so a
     * failed lookup is tried again on the next call.
     */
    static Class cachedClass;
    private static final String eventClassName = fromXorChars(toXorChars(""));

    public AccountDisabledListener(MftDomain domain) {
        super(domain);
        // Binding uses the inherited context, so it has to come after super(domain).
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName));
        context.bind(eventClass, this);
    }

    public void destroy() {
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(eventClassName));
        // Unbinds the same cached Class that the constructor bound, so the pair matches.
        context.unbind(eventClass, this);
    }

    public void onAccountDisabled(AccountDisabledEvent event) {
        onEvent((Event) event);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as its
     * cause, so callers need no throws clause.
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Changes only a one-character input, by XOR with 65. Empty or longer input is returned as its
     * plain char array.
     */
    private static char[] toXorChars(java.lang.String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 65);
        }

        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static java.lang.String fromXorChars(char[] chars) {
        int length = chars.length;

        // The keys cycle 20, 32, 4, 28, 65. For example, index 7 gives 7 % 5 = 2, so that
        // character is XORed with 4. The array is changed in place.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 65;
            }

            chars[index] = (char)(current ^ key);
        }

        // Interning returns the pooled instance, so equal results share one String object.
        return (new java.lang.String(chars)).intern();
    }
}
