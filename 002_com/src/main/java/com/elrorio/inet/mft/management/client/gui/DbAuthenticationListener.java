/*
 * Supplies DatabaseAuthenticationPanel instances in answer to events raised through an
 * EventContext. The constructor binds this listener to two classes whose names are held in the
 * strings array. onServiceEvent attaches a panel when the event's descriptor is a
 * DBAuthenticationServiceDescriptor, and onContextEvent attaches one when the event's type equals
 * a third class loaded by name. The Class objects are loaded on first use and cached in static
 * fields shared by every instance. loadClass turns a missing class into an unchecked
 * NoClassDefFoundError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbAuthenticationListener implements ServiceEventListener2, ClassEventListener {

    private final EventContext context;

    /**
     * Filled lazily by the conditional expressions below and shared by all instances; a null value
     * only means the class has not been looked up yet.
     */
    static Class dbAuthenticationServiceClass;
    static Class serviceEventClass;
    static Class contextEventClass;
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public DbAuthenticationListener(EventContext context) {
        // A null context fails here, before any binding is attempted.
        Assert.notNull(context);

        this.context = context;

        // Registration happens in the constructor, so the listener receives events as soon as it
        // exists; strings[2] is bound first, then strings[1].
        this.context.bind(dbAuthenticationServiceClass == null ? (dbAuthenticationServiceClass = loadClass(strings[2])) : dbAuthenticationServiceClass, this);
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(strings[1])) : serviceEventClass, this);
    }

    public void onServiceEvent(ServiceEvent event) {
        ServiceDescriptor service = event.getDescriptor();

        // Descriptors of any other type leave the event's panel as it was.
        if (service instanceof DBAuthenticationServiceDescriptor) {
            event.setPanel(new DatabaseAuthenticationPanel(this.context, event.getOwner(), (DBAuthenticationServiceDescriptor) service));
        }
    }

    public void onContextEvent(AuthEvent event) {
        Class context = event.getType();

        // Class.equals is identity, so only the exact loaded class matches; a subclass or an
        // unrelated type leaves the panel unset.
        if ((contextEventClass == null ? (contextEventClass = loadClass(strings[0])) : contextEventClass).equals(context)) {
            event.setPanel(new DatabaseAuthenticationPanel(this.context, event.getOwner()));
        }
    }

    /**
     * Wraps the checked ClassNotFoundException as the cause of a NoClassDefFoundError, so the
     * constructor and the event methods need no throws clause.
     */
    static Class loadClass(String cn) {
        try {
            return Class.forName(cn);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A single-character input is XORed with 0xd first; inputs of other lengths are returned as
     * they are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the embedded strings.
    private static String decodeString(char[] chars) {
        // The key depends on the index modulo 5, e.g. index 3 uses 120 and index 8 also uses 120.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
