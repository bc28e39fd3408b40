/*
 * Supplies account-authentication panels in response to service and connection events. The
 * constructor registers the instance with an EventContext for two event classes. Those classes are
 * resolved by name through loadClass and cached in static fields, so later instances reuse the
 * loaded Class objects. onServiceRequest attaches a panel built from the descriptor when it is an
 * AccountAuthenticationServiceDescriptor. onConnectionEvent resolves a third class on first use
 * and attaches a new panel only when the event's type equals that class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthServiceListener implements ServiceEventListener2, ClassEventListener {

    private final EventContext context;

    /**
     * These are resolved lazily and shared by every instance. A null field means the matching
     * classNames entry has not been loaded yet.
     */
    static Class requestEventClass;
    static Class responseEventClass;
    static Class connectionEventClass;

    private static final String[] classNames = new String[]{
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars("")), 
            xorDecode(toXorChars(""))};

    public AuthServiceListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        if (requestEventClass == null)
            this.context.bind(requestEventClass = loadClass(classNames[2]), this);
        else
            this.context.bind(requestEventClass, this);

        if (responseEventClass == null)
            this.context.bind(responseEventClass = loadClass(classNames[1]), this);
        else
            this.context.bind(responseEventClass, this);
    }

    public void onServiceRequest(ServiceEvent e) {
        ServiceDescriptor desc = e.getDescriptor();
        // Any other descriptor type leaves the event's panel untouched.
        if (desc instanceof AccountAuthenticationServiceDescriptor)
            e.setPanel(new AccountAuthenticationPanel((AccountAuthenticationServiceDescriptor) desc));
    }

    public void onConnectionEvent(AuthEvent e) {
        Class type = e.getType();
        if ((connectionEventClass == null ? connectionEventClass = loadClass(classNames[0]) : connectionEventClass).equals(type))
            e.setPanel(new AccountAuthenticationPanel());
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is rethrown as an unchecked error with the
            // original kept as its cause. This lets the constructor and onConnectionEvent call
            // this method without a throws clause.
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(e);
            throw err;
        }
    }

    private static char[] toXorChars(String str) {
        char[] encoded = str.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 0x08;
        }
        return encoded;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        // Each character is XORed with a key picked by its index mod 5. For example, index 7 gives
        // 7 % 5 = 2 and key 0x33. The array is changed in place and the result is interned.
        for (int i = 0, max = decoded.length; i < max; i++) {
            int decodingKey = 0;
            switch (i % 5) {
                case 0:
                    decodingKey = 0x4c;
                    break;

                case 1:
                    decodingKey = 0x77;
                    break;

                case 2:
                    decodingKey = 0x33;
                    break;

                case 3:
                    decodingKey = 0x67;
                    break;

                default:
                    decodingKey = 0x08;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ decodingKey);
        }
        return new String(decoded).intern();
    }
}
