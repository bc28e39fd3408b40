/*
 * Reacts to password-change events by passing each one unchanged to the inherited onEvent. The
 * constructor registers the instance in the inherited context under a Class that is loaded by name
 * and cached statically, and destroy removes that same registration. Because both use the cached
 * Class, the unbind key matches the bind key once loading has succeeded.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;

public class UserPasswordChangedHandler extends WorkflowTask implements UserPasswordChangedEvent.Handler {

    private static final String className = decrypt(toChars(""));
    static Class cachedClass = null;

    public UserPasswordChangedHandler(MftDomain domain) {
        super(domain);
        context.bind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
    }

    public void destroy() {
        context.unbind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
    }

    @Override
    public void handle(UserPasswordChangedEvent event) {
        onEvent(event);
    }


    static Class loadClass(java.lang.String className) {
        try {
            // The one-argument Class.forName loads the class with the caller's class loader and
            // initializes it, which runs its static initializers.
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
        }
    }


    private static char[] toChars(java.lang.String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }

        return chars;
    }


    // XOR-decodes the characters with a repeating five-value key
    private static java.lang.String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (char) (i % 5 == 0x0 ? 0x7a : i % 5 == 0x1 ? 0x1c : i % 5 == 0x2 ? 0x59 : i % 5 == 0x3 ? 0x06 : 0x6b);
        }

        return new java.lang.String(chars).intern();
    }
}
