/*
 * Listens for bind requests and denies one when its target class appears in the list returned by a
 * ClassListEvent2 and the request carries a component for a listed class. The constructor requires
 * a non-null EventContext and registers the checker on it at once, so it is active as soon as it
 * exists. The class list is fetched fresh for every request, not cached.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.a.Finder;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class EventPermissionChecker2 implements PermissionListener {

    /**
     * This is the context the checker binds to, and every class-list query runs against it.
     */
    private final EventContext eventContext;
    static Class listenerClass;

    public EventPermissionChecker2(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(listenerClass == null ? (listenerClass = loadClass(decodedStrings[1])) : listenerClass, this);
    }

    // Denies the request when its event type is restricted and a binding for a restricted type exists.
    public void onEvent(BindRequest event) {
        // When AccessGuard.debugFlag is set, the loop stops after the first listed class whatever
        // it finds. Example: with list [A, B], target A and a component only for B, index 1
        // normally denies the request. With the flag set, index 0 finds nothing and the loop
        // breaks, so the request is not denied.
        boolean singlePass = AccessGuard.debugFlag;
        ClassListEvent2 aclManager = new ClassListEvent2(eventContext);
        Class[] eventTypes = aclManager.execute().getClasses();

        Finder finder = new Finder(new EqualityCriterion(event.getTargetClass()));
        // A non-null result from find is taken to mean the target class is listed; otherwise the
        // request is left untouched.
        if (finder.find(eventTypes) != null) {
            for (int i = 0; i < eventTypes.length; ++i) {
                // setDenied can be called once per listed class that has a component. Each call
                // passes a new PermissionException whose message ends with the request's target.
                if (event.getComponent(eventTypes[i]) != null) {
                    event.setDenied(new PermissionException(decodedStrings[0] + event.getTarget() + ""));
                }
                if (singlePass) {
                    break;
                }
            }
        }
    }

    // Resolves a class by name; callers cache the result.
    static Class loadClass(String name) {
        try {
            // Converts ClassNotFoundException into NoClassDefFoundError, with the original
            // exception attached as the cause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * One-character strings get their character XORed with 0xb; all others are returned unchanged
     * as an array.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Reverses the XOR masking of an embedded string constant.
    private static String decodeString(char[] chars) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    /**
     * Index 0 is the prefix of the denial message and index 1 is the listener class name bound in
     * the constructor.
     */
    private static final String[] decodedStrings = {decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))};
}
