/*
 * Ties LDAP access-authentication services to the panel that edits them. The constructor binds
 * this object to the event context under two classes, resolved by name from keys[2] and keys[1].
 * handleResult attaches an LdapAuthenticationPanel2 built from the descriptor when a ServiceEvent2
 * carries an LDAPAccessAuthenticationServiceDescriptor. onEvent adds a new panel with no
 * descriptor when a ResultEvent's type equals the class resolved from keys[0]. Each resolved class
 * is cached in its own static field the first time it is needed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AccessAuthenticationListener implements EventResultHandler, ClientEventHandler {

    private final EventContext eventContext;

    public AccessAuthenticationListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // The two binds use separate caches, firstUse and secondUse, so each class name is
        // resolved at most once per cache being null.
        this.eventContext.bind(firstUse == null ? (firstUse = loadClass(keys[2])) : firstUse, this);
        this.eventContext.bind(secondUse == null ? (secondUse = loadClass(keys[1])) : secondUse, this);
    }

    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Any other descriptor type, and a null descriptor, fail the instanceof test and leave the
        // event's panel untouched.
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            event.setPanel(new LdapAuthenticationPanel2(eventContext, event.getName(),
                    (LDAPAccessAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onEvent(ResultEvent event) {
        Class type = event.getType();
        // equals is called on the resolved class, not on type, so a null type just fails the match
        // instead of throwing.
        if ((thirdUse == null ? (thirdUse = loadClass(keys[0])) : thirdUse).equals(type)) {
            event.addResult(new LdapAuthenticationPanel2(eventContext, event.getName()));
        }
    }

    static Class loadClass(String forName) {
        try {
            return Class.forName(forName);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
    // Prepares the characters of an encoded string constant.
    private static char[] decodeChars(String private_key) {
        final char[] ret = private_key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before decodeString applies its own
            // position-0 value.
            ret[0] ^= '{';
        }
        return ret;
    }
    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 11;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 32;
                    break;
                }
                case 1: {
                    values = 5;
                    break;
                }
                case 2: {
                    values = 10;
                    break;
                }
                case 3: {
                    values = 89;
                    break;
                }
                case 4: {
                    values = 123;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; position 3, for example, uses
            // 89. Every residue is covered, so the starting value 11 is never applied.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
    static Class firstUse;
    static Class secondUse;
    static Class thirdUse;
    /**
     * Each entry is decoded once, during class initialization, before any constructor or onEvent
     * call indexes into the array by position.
     */
    private static final String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };
}
