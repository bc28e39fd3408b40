/*
 * Supplies LDAP authentication panels in two ways. A result event whose type equals a class loaded
 * by name gets a new panel for the event's name. A service event whose descriptor is an
 * LDAPAuthenticationServiceDescriptor gets a panel built from that descriptor. The constructor
 * binds the handler to two event classes loaded by name, and the classes are cached in static
 * fields on first use and shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LdapServiceEventHandler implements EventResultHandler, ClientEventHandler {

	//-----------------------------------------------------------------------------------------------//
	// fields
	//-----------------------------------------------------------------------------------------------//
	private final EventContext context;
	
	/**
	 * Each cached class starts as null and is loaded from the names table the first time it is
	 * needed.
	 */
	static Class serviceDescriptorEventClass;
	static Class accountEventClass;
	static Class ldapEventClass;
	public static int instanceCount;
	
	private static final String[] names = { xorDecode(toXorChars("")),
											xorDecode(toXorChars("")),
											xorDecode(toXorChars("")) };
	
	//-----------------------------------------------------------------------------------------------//
	
	public LdapServiceEventHandler(EventContext context) {
		Assert.notNull(context);
		this.context = context;
		
		// Binding in the constructor means the handler receives events as soon as it is built,
		// under the classes named by names[2] and names[1].
		this.context.bind((serviceDescriptorEventClass == null) ? (serviceDescriptorEventClass = loadClass(names[2])) : (serviceDescriptorEventClass), this);
		this.context.bind((accountEventClass == null) ? (accountEventClass   = loadClass(names[1])) : (accountEventClass), this);
	}
	
	public void onEvent(ResultEvent event) {
		Class eventClass = event.getType();
		// The comparison class is loaded and cached on the first result event; events of any other
		// type are ignored.
		if ((ldapEventClass == null ? ldapEventClass = loadClass(names[0]) : ldapEventClass).equals(eventClass)) {
			event.addResult(new LdapAuthenticationPanel(context, event.getName()));
		}
	}

	public void handleResult(ServiceEvent2 event) {
		ServiceDescriptor descriptor = event.getDescriptor();
		// Descriptors of any other type leave the event's panel unset.
		if (descriptor instanceof LDAPAuthenticationServiceDescriptor) {
			event.setPanel(new LdapAuthenticationPanel(context, event.getName(), (LDAPAuthenticationServiceDescriptor) descriptor));
		}
	}

	
	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError carrying the
	 * original as cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	private static String xorDecode(char[] cc) {
	  for (int i = 0, len = cc.length; i < len; i++) {
	final int c = i % 5;
		cc[i] ^= (c == 0 ? 86 : (c == 1 ? 116 : (c == 2 ? 25 : (c == 3 ? 68 : 23))));
	  }
	  return new String(cc).intern();
	}
	private static char[] toXorChars(String s) {
	  final char[] cc = s.toCharArray();
	  if (cc.length == 1) cc[0] ^= 23;
	  
	  return cc;
	}



}
