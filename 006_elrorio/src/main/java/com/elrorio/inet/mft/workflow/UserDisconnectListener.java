/*
 * Ties user disconnect events to the WorkflowTask machinery of one domain. The constructor
 * registers this instance in the inherited context under the event Class loaded from className,
 * handle passes each UserDisconnectEvent on to onEvent, and destroy removes the registration. bind
 * and unbind both use this instance and the same cached Class, so destroy must be called on the
 * object that was built.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;

public class UserDisconnectListener extends WorkflowTask implements UserDisconnectEvent.Handler {
    /**
     * Lazy cache for the Class named by className, shared by the constructor and destroy.
     */
    static Class eventClass;
    /**
     * Computed once at class initialization by running toXorChars and then decodeString.
     */
    private static final String className = decodeString(toXorChars(""));

    public UserDisconnectListener(MftDomain domain) {
        super(domain);
        // Runs after super(domain), so it uses the context the superclass has set up; a failed
        // lookup throws NoClassDefFoundError from the constructor.
        context.bind(eventClass != null ? eventClass : (eventClass = loadClass(className)), this);
    }

    public void destroy() {
        context.unbind(eventClass != null ? eventClass : (eventClass = loadClass(className)), this);
    }

    @Override
    public void handle(UserDisconnectEvent event) {
        this.onEvent(event);
    }

    /**
     * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError with the
     * original as cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR obfuscation of the class name using a five-value key.
    private static String decodeString(char[] chars) {
        // Both locals alias the input array, so the chars are changed in place.
        char[] target = chars;
        char[] result = chars;
        int length = result.length;
        int i = 0;
        while (length > i) {
            char[] buffer = target;
            int index = i;
            // Key by index mod 5, e.g. index 9 gives 4 and takes 22.
            buffer[index] = (char)(buffer[index] ^ (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 22 : 19) : 13) : 55) : 78));
            ++i;
        }
        return new String(result).intern();
    }

    /**
     * Only one-char input is changed here (XOR with 22).
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            char[] target = chars;
            int index = 0;
            target[index] = (char)(target[index] ^ 22);
        }
        return chars;
    }
}
