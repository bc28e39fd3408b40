/*
 * Vetoes bind requests that would put a permission component together with either of two guarded
 * component classes on one target. The constructor binds the guard to one event class in the given
 * context, so onEvent runs for each bind request routed there. onEvent checks both directions.
 * Binding a guarded class is refused when the permission component is already present, and binding
 * the permission class is refused when either guarded component is present. The four Class
 * references are resolved by name on first use and cached in static fields that all instances
 * share.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class AccessGuard implements PermissionListener {

    private final EventContext eventContext;
    /**
     * Filled lazily by the null-check-then-assign pattern at each use, with no locking, so
     * concurrent first uses only repeat the Class.forName lookup.
     */
    static Class boundEventClass;
    static Class firstGuardedClass;
    static Class secondGuardedClass;
    static Class permissionClass;
    /**
     * Copied into a local once per onEvent call, and consulted only after a denial in the
     * guarded-class branch.
     */
    public static boolean debugFlag = false;
    /**
     * Built once during class initialization. Index 4 names the event class bound in the
     * constructor, indices 1 and 2 the guarded classes, index 0 the permission class, and index 3
     * the prefix of the denial message.
     */
    private static final String[] encodedStrings = {decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars(""))};

    public AccessGuard(final EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Binding in the constructor means the guard receives bind requests from construction on;
        // Assert.notNull rejects a null context before the field is set.
        this.eventContext.bind(boundEventClass == null ? (boundEventClass = loadClass(encodedStrings[4])) : boundEventClass, this);
    }

    public void onEvent(final BindRequest bindRequest) {
        final boolean dbg = debugFlag;
        final Class cls = bindRequest.getTargetClass();
        // First case: the request targets one of the two guarded classes.
        if ((firstGuardedClass == null ? (firstGuardedClass = loadClass(encodedStrings[1])) : firstGuardedClass).equals(cls) || (secondGuardedClass == null ? (secondGuardedClass = loadClass(encodedStrings[2])) : secondGuardedClass).equals(cls)) {
            // With no permission component on the request there is nothing to refuse, and
            // returning here also skips the second case.
            if (bindRequest.getComponent(permissionClass == null ? (permissionClass = loadClass(encodedStrings[0])) : permissionClass) == null) {
                return;
            }
            // The message is the prefix followed by the request's name; the final empty append
            // adds nothing.
            bindRequest.setDenied(new PermissionException(new StringBuffer().append(encodedStrings[3]).append(bindRequest.getName()).append("").toString()));
            if (!dbg) {
                return;
            }
            Event.debugFlag = !Event.debugFlag;
        }
        // Second case: the request targets the permission class, and each guarded component found
        // present triggers the same denial.
        if ((permissionClass == null ? (permissionClass = loadClass(encodedStrings[0])) : permissionClass).equals(cls)) {
            if (bindRequest.getComponent(secondGuardedClass == null ? (secondGuardedClass = loadClass(encodedStrings[2])) : secondGuardedClass) != null) {
                bindRequest.setDenied(new PermissionException(new StringBuffer().append(encodedStrings[3]).append(bindRequest.getName()).append("").toString()));
            }
            if (bindRequest.getComponent(firstGuardedClass == null ? (firstGuardedClass = loadClass(encodedStrings[1])) : firstGuardedClass) != null) {
                bindRequest.setDenied(new PermissionException(new StringBuffer().append(encodedStrings[3]).append(bindRequest.getName()).append("").toString()));
            }
        }
    }

    /**
     * Resolves a class by name. A missing class becomes NoClassDefFoundError with the original as
     * cause, and rethrow lets any Throwable leave unchanged without a throws clause.
     */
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
     * Flips the character with 119 only when the input has exactly one character; any other length
     * is returned as its unchanged characters.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = ((char) (chars[0] ^ 119));
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String decryptString(char[] chars) {
        // The key depends only on i % 5, so positions 0, 5 and 10 share a key and position 7 uses
        // the case 2 key.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 40; break;
                case 1: key = 21; break;
                case 2: key = 35; break;
                case 3: key = 25; break;
                default: key = 119; break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * The cast to T is erased at runtime, so t is thrown exactly as given, checked or not; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw ((T) t);
    }
}
