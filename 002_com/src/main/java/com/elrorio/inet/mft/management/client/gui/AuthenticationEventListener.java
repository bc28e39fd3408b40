/*
 * Registers one listener with an event context for two event classes and answers those events by
 * attaching a custom authentication editor. The class names come from lookupKeys, which are
 * decoded once at class load. The classes themselves are resolved on first use and cached in
 * static fields. A service event gets an editor built from its descriptor, but only when that
 * descriptor is a CustomAuthenticationServiceDescriptor. A class event gets a fresh editor only
 * when its type equals a third lazily loaded class. Both handlers reuse the context that the
 * constructor requires to be non-null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationEventListener implements ServiceEventListener2, ClassEventListener {

    private final EventContext context;
    /**
     * Loaded by the constructor only while still null, so later instances reuse the cached class
     * instead of calling loadClass again.
     */
    static Class serviceEventClass;
    static Class customAuthEventClass;
    static Class clientEventClass;
    /**
     * Entries 0 and 1 name the classes bound in the constructor; entry 2 names the class that
     * onClassEvent compares against.
     */
    private static final String[] lookupKeys = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public AuthenticationEventListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(
            serviceEventClass == null
                ? (serviceEventClass = loadClass(lookupKeys[0]))
                : serviceEventClass,
            this
        );
        this.context.bind(
            customAuthEventClass == null
                ? (customAuthEventClass = loadClass(lookupKeys[1]))
                : customAuthEventClass,
            this
        );
    }

    @Override
    public void onServiceEvent(ServiceEvent e) {
        ServiceDescriptor descriptor = e.getDescriptor();
        // Any other descriptor type leaves the event's editor unchanged.
        if (descriptor instanceof CustomAuthenticationServiceDescriptor) {
            e.setEditor(new CustomAuthenticationServiceEditor(context, e.getOwner(), (CustomAuthenticationServiceDescriptor) descriptor));
        }
    }

    @Override
    public void onClassEvent(AuthEvent e) {
        Class clientClass = e.getType();
        // Class.equals is an identity comparison, so a subclass of the loaded class does not
        // match.
        if ((
            clientEventClass == null
                ? (clientEventClass = loadClass(lookupKeys[2]))
                : clientEventClass
        ).equals(clientClass)) {
            e.setEditor(new CustomAuthenticationServiceEditor(context, e.getOwner()));
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrowing as an unchecked error lets the constructor and onClassEvent call this
            // without a throws clause, and the ClassNotFoundException is kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 0x5a; any other length passes through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, cycling 81, 116, 104, 60, 90;
     * for example index 7 gives 7 mod 5 = 2, so key 104. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
