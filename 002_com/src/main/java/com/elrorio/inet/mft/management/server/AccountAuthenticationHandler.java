/*
 * Hands out an AccountAuthenticationService for the session when a service request carries the
 * handled descriptor class, and reports a new AccountAuthenticationServiceDescriptor when asked to
 * describe a service of its request class. Storage, permission and denial helpers come from
 * AbstractService, and one more event binding is added to the six bound there. The descriptor,
 * request and bound classes are looked up by name on first use and kept in static fields shared by
 * all instances.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.authentication.AccountAuthenticationService;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthenticationHandler
        extends AbstractService implements ServiceRequestHandler {

    public AccountAuthenticationHandler(
            EventContext eventContext, String dataDir, DataFileFactory dataFileFactory) {
        super(eventContext, dataDir, dataFileFactory);
        // Runs after super so the inherited fields are set before events can reach this instance.
        registerListeners();
    }

    /**
     * An unsupported descriptor returns with no response so another handler can answer. Remote
     * requests are permission-checked first; a denial yields PermissionDeniedResponse, any other
     * failure is logged and yields ErrorResponse.
     */
    public synchronized void handleServiceRequest(ServiceRequest event) {
        if (!isSupported(event.getServiceDescriptor()))
            return;
        try {
            checkPermission(event, requestClass == null ?
                    (requestClass = truncate(encryptedStrings[0])) : requestClass);
            event.setResponse(new AccountAuthenticationService(event.getSession()));
        } catch (PermissionException ex) {
            event.setResponse(new PermissionDeniedResponse());
        } catch (Throwable throwable) {
            logger2.log(Level.WARNING, encryptedStrings[1], throwable);
            event.setResponse(new ErrorResponse(throwable));
        }
    }

    /**
     * The descriptor is built new and carries no settings taken from the service.
     */
    public synchronized void handleDescriptorUpdate(DescriptorResponse event) {
        if (!isAuthenticationRequest(event.getService()))
            return;
        event.setDescriptor(
                new AccountAuthenticationServiceDescriptor());
    }

    /**
     * Denies access checks on this handler's descriptor class when a handler for its request class
     * exists.
     */
    public synchronized void checkDenied(ServiceAccessCheck event) {
        denyIfMatching(event, descriptorClass == null
                        ? (descriptorClass = truncate(encryptedStrings[2])) : descriptorClass,
                requestClass == null ? (requestClass = truncate(encryptedStrings[0])) : requestClass);
    }

    public synchronized void provideRequestClass(ServiceDescriptorRegistry registry) {
        registry.registerRequestClass(requestClass == null ?
                (requestClass = truncate(encryptedStrings[0])) : requestClass);
    }

    protected void registerListeners() {
        super.registerListeners();
        eventContext.bind(bindClass == null ?
                (bindClass = truncate(encryptedStrings[3])) : bindClass, this);
    }

    /**
     * Exact class match; a subclass of the descriptor class is not supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null
                ? (descriptorClass = truncate(encryptedStrings[2])) : descriptorClass)
                .equals(descriptor.getClass());
    }

    private boolean isAuthenticationRequest(AbstractMftComponent domainService) {
        return (requestClass == null ? (requestClass = truncate(encryptedStrings[0]))
                : requestClass)
                .equals(domainService.getClass());
    }

    /**
     * Same as AbstractService.loadClass: a missing class becomes a NoClassDefFoundError with the
     * cause kept.
     */
    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }


    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u003b';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char[] encoded) {
        // Same scheme as AbstractService.decryptString with other keys: index 4 gives 4 % 5 = 4
        // and key ';'.
        int length = encoded.length;
        char[] chars = encoded;
        for (int index = 0; length > index; index++) {
            chars[index] ^= switch (index % 5) {
                case 0 -> 'm';
                case 1 -> 'K';
                case 2 -> 'F';
                case 3 -> '8';
                default -> ';';
            };
        }
        return new String(chars).intern();
    }

    private static final String[] encryptedStrings = {
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")), //$NON-NLS-1$
            decryptString(toXorChars("")) //$NON-NLS-1$
    };

    /**
     * Each stays null until its first lookup and is reused afterwards.
     */
    static Class requestClass, descriptorClass, bindClass;
}
