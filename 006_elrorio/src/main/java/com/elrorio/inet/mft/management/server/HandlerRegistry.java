/*
 * Maps type strings to EventHandlerImpl instances and serves them through two events bound in the
 * constructor. register fills the map. checkLicense denies a license whose type has no registered
 * handler, and handle attaches the matching handler to the event. Lookups see only what is already
 * in the map, so a type must be registered before its license check or request arrives. The
 * HashMap is used without synchronization.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry implements SessionEventHandler, LicenseStore.Handler {

    /**
     * Registering the same type again replaces the earlier handler, because put overwrites the
     * entry.
     */
    private final Map handlersByType = new HashMap();
    static Class eventClassOne;
    static Class eventClassTwo;
    /**
     * Index 0 holds the license denial message; indices 1 and 2 name the event classes bound in
     * the constructor.
     */
    private static final String[] encodedStrings = {decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars(""))};

    public HandlerRegistry(/*final*/ EventContext eventContext) {
        // Both event classes route to this same instance, one to checkLicense and one to handle.
        eventContext.bind(eventClassOne == null ? (eventClassOne = loadClass(encodedStrings[1])) : eventClassOne, this);
        eventContext.bind(eventClassTwo == null ? (eventClassTwo = loadClass(encodedStrings[2])) : eventClassTwo, this);
    }

    public void register(final String type, final EventHandlerImpl eventHandler) {
        // Both arguments are validated before the map changes, so a rejected call leaves the
        // registry as it was.
        Assert.isValidString(type);
        Assert.notNull(eventHandler);

        handlersByType.put(type, eventHandler);
    }

    public void checkLicense(final LicenseStore licenseStore) {
        final String type = licenseStore.getLicense().getType();
        // Only the presence of the key decides the outcome; because register rejects null
        // handlers, a present key always maps to a handler.
        if (!handlersByType.containsKey(type)) {
            licenseStore.setDenied(new PermissionException(encodedStrings[0]));
        }
    }

    public void handle(final HandlerEvent event) {
        final EventHandlerImpl handler = (EventHandlerImpl) handlersByType.get(event.getRequest().getType());
        // A type with no entry leaves the event without a handler, and nothing is signalled here.
        if (handler != null) {
            event.setHandler(handler);
        }
    }

    static Class loadClass(final String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Flips the character with 99 only for input of length one.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = ((char) (chars[0] ^ 99));
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String decryptString(char[] chars) {
        // The key at position i comes from i % 5; position 3, for example, uses the case 3 key.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 72; break;
                case 1: key = 53; break;
                case 2: key = 103; break;
                case 3: key = 8; break;
                default: key = 99; break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Rethrows t unchanged, checked or not, through an erased generic cast.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw ((T) t);
    }
}
