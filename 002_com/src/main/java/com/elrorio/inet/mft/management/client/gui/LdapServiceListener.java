/*
 * Supplies LDAP authentication panels in answer to events from an EventContext. The constructor
 * binds this listener under two event classes resolved by name. onServiceEvent attaches a panel
 * built around the event's descriptor when that descriptor is an LDAP authentication descriptor.
 * onAuthEvent attaches a new panel when the event's service class equals a third class resolved by
 * name. The three classes are resolved lazily and cached in static fields, and their names come
 * from a table decoded at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LdapServiceListener implements ServiceEventListener2,
        ClassEventListener {
    private final EventContext eventContext;

    public LdapServiceListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Each class is looked up only while its static cache is still null, so later instances
        // reuse the resolved Class.
        this.eventContext.bind(serviceEventClass == null
                ? (serviceEventClass = classForName(strings[2])) : serviceEventClass, this);
        this.eventContext.bind(connectionEventClass == null
                ? (connectionEventClass = classForName(strings[1])) : connectionEventClass, this);
    }

    public void onServiceEvent(ServiceEvent serviceEvent) {
        ServiceDescriptor serviceDescriptor = serviceEvent
                .getServiceDescriptor();

        // Any other descriptor type leaves the event unchanged.
        if (serviceDescriptor instanceof LDAPAuthenticationServiceDescriptor) {
            serviceEvent.setPanel(new LdapAuthenticationPanel(eventContext,
                    serviceEvent.getDomainName(),
                    (LDAPAuthenticationServiceDescriptor) serviceDescriptor));
        }
    }

    public void onAuthEvent(AuthEvent authEvent) {
        Class serviceClass = authEvent.getServiceClass();

        // equals on Class matches only that exact class, not a subclass reported as the service
        // class.
        if ((authEventClass == null ? (authEventClass = classForName(strings[0])) : authEventClass)
                .equals(serviceClass)) {
            // Unlike onServiceEvent, this panel is built from the domain name alone, with no
            // descriptor.
            authEvent.setPanel(new LdapAuthenticationPanel(eventContext, authEvent
                    .getDomainName()));
        }
    }

	private static final String[] strings = new String[] {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")), };
	
	static Class serviceEventClass;
	static Class connectionEventClass;
	static Class authEventClass;

    /**
     * A bad class name surfaces at the first lookup as a NoClassDefFoundError, with the
     * ClassNotFoundException as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException unused) {
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(unused);
        }
    }
	/**
	 * Only a one-char input gets the extra XOR with 21 before decoding.
	 */
	private static char[] toXorChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 21;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants
	private static String xorToString(char[] x) {
		final int l = x.length;
		for (int i = 0; l > i; i++) {
			int ff;
			switch (i % 5) {
			case 0:
				ff = 90;
				break;
			case 1:
				ff = 54;
				break;
			case 2:
				ff = 16;
				break;
			case 3:
				ff = 10;
				break;
			default:
				ff = 21;
				break;
			}
			x[i] ^= ff;
		}
		return new String(x).intern();
	}
}
