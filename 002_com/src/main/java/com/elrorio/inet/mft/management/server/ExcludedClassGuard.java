/*
 * Denies a service permission request when the requested service class is among the classes listed
 * by a freshly loaded DatastoreServiceLoader and the request has a handler for one of those
 * classes. The guard binds itself to the event context in its constructor, and the class list is
 * loaded again on every request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AccessFilter;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ExcludedClassGuard implements AccessFilter, PermissionRequestHandler {
    /**
     * Kept so that every permission request can build a new DatastoreServiceLoader.
     */
    private final EventContext eventContext;
    static Class listenerClass;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Rejects a null context before the binding, which needs it.
     */
    public ExcludedClassGuard(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        eventContext.bind(listenerClass == null ? (listenerClass = classForName(strings[0])) : listenerClass, this);
    }

    /**
     * Finder with EqualityCriterion tests whether the requested class is in the list; if it is
     * not, the request is left untouched. Otherwise setDenied is called once for each listed class
     * that has a handler. For example, with classes {A, B}, a request for A and a handler only for
     * B, the request is denied once, with strings[1] followed by the server context.
     */
    public void handlePermission(ServicePermissionRequest request) {
        Class[] classes = new DatastoreServiceLoader(eventContext).load().getServiceClasses();
        Object restrictedClass = new Finder(
                new EqualityCriterion(request.getServiceClass())).find(classes);
        if (restrictedClass == null) return;
        for (int i = 0; i < classes.length; i++) {
            Object excludedMessageHandler = request.findHandler(classes[i]);
            if (excludedMessageHandler == null) continue;
            request.setDenied(new PermissionException(strings[1] + request.getServerContext() + ""));
        }
    }

    // Resolves a class by name; callers cache the result in the static class fields.
    static Class classForName(String name) {
        // Wraps ClassNotFoundException as an unchecked NoClassDefFoundError that keeps the cause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings.
    private static String decode(char[] chars) {
        // XORs each character with a key chosen by index modulo 5, changes the array in place and
        // interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
