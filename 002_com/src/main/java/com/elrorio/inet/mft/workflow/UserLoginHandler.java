/*
 * A workflow that passes user login events for one domain to the inherited dispatch. Construction
 * binds the handler to an event class loaded by name on the event context that Workflow supplies.
 * destroy unbinds with the same class and instance, and must be called to stop delivery.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;

public class UserLoginHandler extends Workflow implements UserLoginEvent.Handler {
    /**
     * Cached event class shared by all instances, filled on first bind or unbind.
     */
    static Class eventClass;
    private static final String className = decodeString(decodeChars(""));

    public UserLoginHandler(MftDomain domain) {
        super(domain);
        // Runs after super(domain) so eventContext is available; events flow from here on.
        this.eventContext.bind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    public void destroy() {
        // Pairs with the constructor's bind; the same cached class ensures the matching
        // registration is removed.
        this.eventContext.unbind(eventClass == null ? (eventClass = loadClass(className)) : eventClass, this);
    }

    public void handle(UserLoginEvent event) {
        // Every delivered login event is dispatched unchanged.
        this.dispatch(event);
    }

    /**
     * Missing class becomes an unchecked NoClassDefFoundError with its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // Flips the first character of a one-character string before decoding
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        switch(chars.length) {
            case 1:
                // Fall-through: only a one-character array is altered.
                chars[0] ^= 56;
            default:
                return chars;
        }
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            // Keys repeat every five positions.
            switch(i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 84);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 45);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 9);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 117);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 56);
            }
        }

        return (new String(chars)).intern();
    }
}
