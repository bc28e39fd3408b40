/*
 * Workflow task that is bound to an event class, loaded by name and cached statically, from
 * construction until destroy; each UserConnectEvent delivered to handle is forwarded to the
 * inherited onEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;

/**
 * Passes user connect events to its triggers.
 */
public class UserConnectHandler extends WorkflowTask implements UserConnectEvent.Handler {

    public UserConnectHandler(MftDomain domain) {
        super(domain);
        // Whichever instance runs first fills the static cache; later instances and destroy reuse
        // it.
        context.bind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    public void destroy() {
        context.unbind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    public void handle(UserConnectEvent event) {
        onEvent(event);
    }

    private static final String eventClassName = decryptString(toXorChars(""));

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
            // as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1c;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        // Every char is XORed with a key from a five-entry cycle indexed by position modulo 5; for
        // example, position 5 uses 0x0b.
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x0b : i % 5 == 1 ? 0x3f : i % 5 == 2 ? 0x0c : i % 5 == 3 ? 0x59 : 0x1c;

        return new String(encoded).intern();
    }

    static Class eventClass;
}
