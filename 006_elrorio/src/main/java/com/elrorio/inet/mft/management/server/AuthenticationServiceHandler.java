/*
 * Builds an LDAP authenticator component for each service request whose descriptor has exactly the
 * expected class, and turns such a component back into a descriptor for descriptor events. The
 * classes it checks against are looked up by name from the strings table through truncate on first
 * use and then kept in static fields. Every handler method synchronizes on this instance, so
 * requests, descriptor events, bind requests and configuration queries run one at a time.
 * Registration with the event context happens once, from the constructor, through bindEvents.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.authentication.LdapAuthenticator2;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AuthenticationServiceHandler extends AbstractServiceHandler implements ServiceRequestHandler, ServiceDescriptorHandler, PermissionListener, ConfigurationEvent.Handler {

    /**
     * Index 0 names the class bound in bindEvents, 1 the request class, 3 the descriptor class,
     * and 2 is the warning text logged when a request fails.
     */
    private static final String[] strings = new String [] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    }; 

    /**
     * These fields start null, are resolved on first use and are then reused by all instances of
     * the handler.
     */
    static Class requestClass;
    static Class descriptorClass;
    static Class registrationClass;

    public AuthenticationServiceHandler(EventContext context, String configsDirPath,  DataFileFactory factory) {
		super(context, configsDirPath, factory);
		// This runs only after the super constructor has set up the shared context, which
		// bindEvents needs.
		bindEvents();
    }

	public void handleServiceRequest(ServiceRequest request) {
		synchronized (this) {
            // The check uses equals on Class, so descriptor subclasses do not match and such
            // requests are left for other handlers.
            if (!isHandled(request.getDescriptor())) {
                return;
            }

            try {
        		// The permission check comes before any authenticator is built, so a denied caller
        		// gets PermissionDeniedResult and no component.
        		checkPermission(request, requestClass == null ? requestClass = truncate(strings[1]) : requestClass);

                // The cast matches the exact-class check made by isHandled above.
                AuthenticationManager manager = AuthenticationManager.of((LDAPAuthenticationServiceDescriptor) request.getDescriptor());
        		request.setComponent(new LdapAuthenticator2(request.getDomain(), manager));

        	} catch (PermissionException ex) {
                request.setError(new PermissionDeniedResult());

        	} catch (Throwable ex) {
        		logger2.log(Level.WARNING, strings[2], ex);
                request.setError(new ErrorResult(ex));
        	}
		}
	}

    public void handleDescriptorEvent(ServiceDescriptorEvent2 propertiesUpdate) {
        synchronized (this) {
            if (!accepts(propertiesUpdate.getCommand())) {
                return;
            }

            LdapAuthenticator2 authenticator = (LdapAuthenticator2) propertiesUpdate.getCommand();
            // The authenticator writes its settings into a fresh default manager, and the
            // descriptor that results replaces the one on the event.
            AuthenticationManager manager = AuthenticationManager.createDefault();
            authenticator.writeTo(manager);

            propertiesUpdate.setDescriptor(manager.getDescriptor());
        }
    }

    public void onEvent(BindRequest bindRequest) {
        synchronized (this) {
    		// Both classes are resolved before denyIfMatches runs, so a missing class shows up
    		// here as NoClassDefFoundError.
    		denyIfMatches(bindRequest,
                    descriptorClass == null ? descriptorClass = truncate(strings[3]) : descriptorClass,
                    requestClass == null ? requestClass = truncate(strings[1]) : requestClass
            );
        }
    }

    public void configure(ConfigurationEvent configurationQuery) {
        synchronized (this) {
    		configurationQuery.addClass(requestClass == null ? requestClass = truncate(strings[1]) : requestClass);
        }
    }

	protected void bindEvents() {
		super.bindEvents();
		context.bind(registrationClass == null ? registrationClass = truncate(strings[0]) : registrationClass, this);
	}

	protected boolean isHandled(ServiceDescriptor descriptor) {
		return (descriptorClass == null ? descriptorClass = truncate(strings[3]) : descriptorClass).equals(descriptor.getClass());
	}

	private boolean accepts(AbstractMftComponent component) {
		return (requestClass == null ? requestClass = truncate(strings[1]) : requestClass).equals(component.getClass());
	}
    /**
     * Class.forName does the lookup, and ClassNotFoundException is rethrown as an unchecked
     * NoClassDefFoundError with the original as its cause, so callers need no throws clause.
     */
    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    // Single-character strings get an extra XOR on their only character
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A lone character c therefore ends up as c ^ 0x78 ^ 18, because decodeString applies key
        // 18 at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Reverses the rotating XOR mask applied to the embedded strings
    private static String decodeString(char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            // The key repeats every five characters (18, 19, 20, 3, 120), so index 7 uses 20. XOR
            // is its own inverse, so applying the same key twice gives back the input.
            switch (idx % 5) {
                case 0: key = 18;
                    break;
                case 1: key = 19;
                    break;
                case 2: key = 20;
                    break;
                case 3: key = 3;
                    break;
                default: key = 120;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }

        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


}
