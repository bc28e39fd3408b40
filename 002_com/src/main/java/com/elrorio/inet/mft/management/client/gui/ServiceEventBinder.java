/*
 * Supplies an LDAPAccessAuthenticationServicePanel for events dispatched through an EventContext.
 * The constructor registers this instance under two classes resolved by name from the decoded
 * strings array. onServiceEvent builds the panel from an existing LDAP descriptor carried by the
 * event. onClassEvent builds an empty panel when the event names a particular descriptor class.
 * Each resolved Class is cached in a static field the first time it is needed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceEventBinder
implements ServiceEventListener2,
ClassEventListener {
    private final EventContext context;
    /**
     * These three caches are shared across instances and filled on first use: the first two by the
     * constructor, the third by onClassEvent.
     */
    static Class serviceEventType;
    static Class descriptorEventType;
    static Class classEventType;
    /**
     * The names are decoded once at class load. The constructor uses entries 1 and 0; onClassEvent
     * uses entry 2.
     */
    private static final String[] strings = new String[]{ServiceEventBinder.decodeChars(ServiceEventBinder.toXorChars("")), ServiceEventBinder.decodeChars(ServiceEventBinder.toXorChars("")), ServiceEventBinder.decodeChars(ServiceEventBinder.toXorChars(""))};

    public ServiceEventBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Registration order is entry 1 first, then entry 0, and the same instance handles both.
        this.context.bind(serviceEventType == null ? (serviceEventType = ServiceEventBinder.loadClass(strings[1])) : serviceEventType, this);
        this.context.bind(descriptorEventType == null ? (descriptorEventType = ServiceEventBinder.loadClass(strings[0])) : descriptorEventType, this);
    }

    public void onServiceEvent(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Any other descriptor type leaves the event's panel as it was.
        if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            // The panel receives the context, the event owner and the descriptor, so it edits that
            // existing descriptor.
            event.setPanel(new LDAPAccessAuthenticationServicePanel(this.context, event.getOwner(), (LDAPAccessAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void onClassEvent(AuthEvent event) {
        Class descriptorClass = event.getDescriptorClass();
        // Uses Class.equals, so only the exact class matches and a subclass is ignored. The class
        // is resolved on the first class event, and a failed lookup throws NoClassDefFoundError at
        // that point.
        if ((classEventType == null ? (classEventType = ServiceEventBinder.loadClass(strings[2])) : classEventType).equals(descriptorClass)) {
            // No descriptor is passed here, unlike onServiceEvent.
            event.setPanel(new LDAPAccessAuthenticationServicePanel(this.context, event.getOwner()));
        }
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            // Rethrows the checked lookup failure as an unchecked error that keeps the original as
            // its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a single-character input is altered; other input passes through to decodeChars
        // unchanged.
        if (chars.length == 1) {
            char[] target = chars;
            char c = target[0];
            target[0] = (char)(c ^ 75);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored string.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        // For example, index 3 uses 3 % 5 = 3 and is XORed with 58; index 5 wraps back to 42.
        for (int index = 0; length > index; ++index) {
            int character;
            char[] target = chars;
            char c = chars[index];
            int position = index;
            switch (index % 5) {
                case 0: {
                    character = 42;
                    break;
                }
                case 1: {
                    character = 88;
                    break;
                }
                case 2: {
                    character = 111;
                    break;
                }
                case 3: {
                    character = 58;
                    break;
                }
                default: {
                    character = 75;
                }
            }
            target[position] = (char)(c ^ character);
        }
        return new String(chars).intern();
    }
}
